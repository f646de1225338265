/*
 * Loads news through the GetNews use case and passes it to whichever view is attached. The last
 * successful list is kept here, so a view attached later through takeView gets it at once without
 * a new load. A success that arrives while no view is attached is still cached, while an error is
 * only logged.
 */
package at.ixronex.card360.home;

import android.util.Log;

import at.ixronex.card360.domain.news.GetNews;
import at.ixronex.card360.models.NewsData;

import com.melvitra.support.domain.UseCase;
import com.melvitra.support.domain.UseCaseHandler;

import java.util.ArrayList;
import java.util.List;

public class HomePresenter implements HomeContract.Presenter {

  private final static String TAG = "HomePresenter";

  private final List<NewsData> news = new ArrayList<>();

  private HomeContract.View view;

  /**
   * Returns a fresh presenter on each call, so the cached news lasts only as long as the caller
   * keeps this instance.
   */
  public static HomePresenter get() {
    return new HomePresenter();
  }

  @Override
  public void loadNews() {
    UseCaseHandler.getInstance().execute(new GetNews(), new GetNews.RequestValues(null, null), new UseCase.UseCaseCallback<GetNews.ResponseValues>() {
      @Override
      public void onSuccess(GetNews.ResponseValues response) {
        Log.v(TAG, "[loadNews] SUCCESS: " + response.newsList.size());
        news.clear();
        news.addAll(response.newsList);
        if (view == null) {
          Log.v(TAG, "[loadNews] is NULL!!");
          return;
        }
        view.updateNews(response.newsList);
      }

      @Override
      public void onError(GetNews.ResponseValues response) {
        Log.v(TAG, "[loadNews] ERROR: " + response.errorCode + ", " + response.errorMessage);
        if (view == null) return;
        view.showNewsLoadingError(response.errorCode);
      }
    });
  }

  @Override
  public void takeView(HomeContract.View view) {
    this.view = view;
    if (!news.isEmpty()) {
      view.updateNews(news);
    }
  }

  @Override
  public void dropView() {
    this.view = null;
  }

}
