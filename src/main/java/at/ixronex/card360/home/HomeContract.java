/*
 * Pairs the home screen's presenter and view: the presenter loads news, then hands the view either
 * the news list or an error code.
 */
package at.ixronex.card360.home;

import at.ixronex.card360.models.NewsData;

import com.melvitra.support.architecture.BasePresenter;
import com.melvitra.support.architecture.BaseView;

import java.util.List;

public interface HomeContract {
  interface Presenter extends BasePresenter<View> {
    void loadNews();
  }

  interface View extends BaseView<Presenter> {

    void updateNews(List<NewsData> news);

    void showNewsLoadingError(Integer errorCode);
  }
}
