package notifications

/**
 * The component that BroadcastReceiverComponentManager hands to NotificationReceiver.
 */
interface NotificationReceiverInjector
