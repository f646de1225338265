/*
 * Connects a news row holder to its layout. The constructor looks up four required views by id,
 * stores them in the holder's fields, and makes the news_item view call onClickedNews through a
 * debouncing listener. unbind reverses this by nulling those fields and removing the click
 * listener, and it may run only once.
 */
package at.ixronex.card360.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import at.ixronex.card360.R;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class NewsAdapter$NewsViewHolder_ViewBinding implements Unbinder {
  private NewsAdapter.NewsViewHolder target;

  private View newsItemView;

  public NewsAdapter$NewsViewHolder_ViewBinding(final NewsAdapter.NewsViewHolder target,
      View source) {
    this.target = target;

    View view;
    target.newsImage = Utils.findRequiredViewAsType(source, R.id.news_image, "field 'newsImage'", ImageView.class);
    target.newsCategory = Utils.findRequiredViewAsType(source, R.id.news_category, "field 'newsCategory'", TextView.class);
    target.newsTitle = Utils.findRequiredViewAsType(source, R.id.news_title, "field 'newsTitle'", TextView.class);
    target.newsText = Utils.findRequiredViewAsType(source, R.id.news_text, "field 'newsText'", TextView.class);
    // findRequiredView throws if the id is absent, so every news row layout must contain
    // news_item.
    view = Utils.findRequiredView(source, R.id.news_item, "method 'onClickedNews'");
    newsItemView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickedNews();
      }
    });
  }

  @Override
  public void unbind() {
    NewsAdapter.NewsViewHolder target = this.target;
    // A second unbind call throws instead of doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.newsImage = null;
    target.newsCategory = null;
    target.newsTitle = null;
    target.newsText = null;

    newsItemView.setOnClickListener(null);
    newsItemView = null;
  }
}
