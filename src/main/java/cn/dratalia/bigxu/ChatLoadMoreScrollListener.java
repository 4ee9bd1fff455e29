package cn.dratalia.bigxu;

import android.view.View;
import android.widget.AbsListView;
import android.widget.Toast;

class ChatLoadMoreScrollListener
  implements AbsListView.OnScrollListener
{
  final ChatActivity.PlaceholderFragment fragment;
  private int firstVisibleItem = 0;
  private int totalItemCount = 0;
  
  ChatLoadMoreScrollListener(ChatActivity.PlaceholderFragment placeholderFragment)
  {
    this.fragment = placeholderFragment;
  }
  
  // loads older messages once scrolling stops at the top of the list
  public void onScrollStateChanged(AbsListView listView, int scrollState)
  {
    // Loading starts only when scrolling has stopped with the first or second row at the top.
    if (scrollState != SCROLL_STATE_IDLE || this.firstVisibleItem > 1) {
      return;
    }
    // isLoading keeps repeated idle events from starting a second load before the first finishes.
    if (this.fragment.isLoading) {
      return;
    }
    if (this.fragment.noMoreData)
    {
      Toast.makeText(this.fragment.getActivity(), "没有找到更多的信息", Toast.LENGTH_LONG).show();
      return;
    }
    this.fragment.isLoading = true;
    this.fragment.progressBar.setVisibility(View.VISIBLE);
    this.fragment.loadList(this.totalItemCount, this.fragment.offset);
    // The message's what is the number of rows added above the old ones: 30 after the load minus
    // 20 before gives 10. This holds only if loadList has already added them.
    this.fragment.scrollHandler.obtainMessage(this.fragment.imMessageList.size() - this.totalItemCount).sendToTarget();
  }
  
  public void onScroll(AbsListView listView, int firstVisibleItem, int visibleItemCount, int totalItemCount)
  {
    this.firstVisibleItem = firstVisibleItem;
    this.totalItemCount = totalItemCount;
  }
}
