/*
 * Listener for one MraidView: closing calls a static MraidView accessor, a state change hands on
 * pendingData if it is set, and visibility changes are ignored.
 */
package com.ralrero.iab.mraid;

final class MraidView$6
  extends MraidView.MraidViewListener
{
  final MraidView mraidView;
  
  MraidView$6(MraidView view)
  {
    // The inner MraidViewListener class needs view as its enclosing instance.
    view.super((byte)0);
    this.mraidView = view;
  }
  
  @Override
  public final void onClose(String reason)
  {
    MraidView.access$30900(this.mraidView);
  }
  
  @Override
  public final void onStateChanged(boolean bool)
  {
    if (this.mraidView.pendingData != null) {
      MraidView.access$16300(this.mraidView, this.mraidView.pendingData);
    }
  }
  
  @Override
  public final void onVisibilityChanged(boolean visible) {}
}
