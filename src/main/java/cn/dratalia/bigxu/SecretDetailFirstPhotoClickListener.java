/*
 * The handler and photo list are fixed when the listener is built. The secret's content is read
 * from the static secretDescription on each click, so an update stored by
 * SecretDetailExposureRequestRunnable is passed.
 */
package cn.dratalia.bigxu;

import android.view.View;

import java.util.List;

/**
 * Passes the stored photo list to viewPhoto with the fixed value 0;
 * SecretDetailFirstPhotoRepeatClickListener and SecretDetailFirstPhotoSecondRepeatClickListener
 * pass 0 as well.
 */
class SecretDetailFirstPhotoClickListener
  implements View.OnClickListener
{
  final SecretDetailActivity.DetailFragment.InitDetailHandler handler;
  private final List secretPhotos;
  
  SecretDetailFirstPhotoClickListener(SecretDetailActivity.DetailFragment.InitDetailHandler paramInitDetailHandler, List paramList)
  {
    this.handler = paramInitDetailHandler;
    this.secretPhotos = paramList;
  }
  
  public void onClick(View paramView)
  {
    SecretDetailActivity.DetailFragment.InitDetailHandler localHandler = this.handler;
    List localList = this.secretPhotos;
    String str = SecretDetailActivity.secretDescription.content;
    localHandler.viewPhoto(localList, str, 0);
  }
}
