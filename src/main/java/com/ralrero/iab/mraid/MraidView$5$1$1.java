/*
 * Runnable whose run calls a static MraidView accessor on the MraidView reached through the stored
 * parent chain.
 */
package com.ralrero.iab.mraid;

final class MraidView$5$1$1
  implements Runnable
{
  final MraidView$5$1 parent;
  
  MraidView$5$1$1(MraidView$5$1 parent) {
    this.parent = parent;
  }
  
  @Override
  public final void run()
  {
    MraidView.access$30800(this.parent.this$1.this$0);
  }
}
