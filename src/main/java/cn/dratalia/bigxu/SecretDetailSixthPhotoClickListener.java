/*
 * Calls the detail handler's viewPhoto with the fixed int 5, the photo list captured at
 * construction and the secret's content. The content is read from the static secretDescription at
 * click time, so it reflects the latest replacement.
 */
package cn.dratalia.bigxu;

import android.view.View;

import java.util.List;

class SecretDetailSixthPhotoClickListener
  implements View.OnClickListener
{
  final SecretDetailActivity.DetailFragment.InitDetailHandler handler;
  private final List secretPhotos;
  
  SecretDetailSixthPhotoClickListener(SecretDetailActivity.DetailFragment.InitDetailHandler paramInitDetailHandler, List paramList)
  {
    this.handler = paramInitDetailHandler;
    this.secretPhotos = paramList;
  }
  
  public void onClick(View paramView)
  {
    SecretDetailActivity.DetailFragment.InitDetailHandler localHandler = this.handler;
    List localList = this.secretPhotos;
    String str = SecretDetailActivity.secretDescription.content;
    localHandler.viewPhoto(localList, str, 5);
  }
}
