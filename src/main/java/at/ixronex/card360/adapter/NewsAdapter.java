/*
 * Shows a list of news entries, each as an image, an upper-cased category, a title and a text, and
 * reports a tap to a listener with the entry's url and title. setData replaces the adapter's own
 * list and refreshes every row. Binding hides the image, starts a Picasso load when possible, and
 * reveals the image or a placeholder once the load ends.
 */
package at.ixronex.card360.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import at.ixronex.card360.R;
import at.ixronex.card360.models.NewsData;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class NewsAdapter extends RecyclerView.Adapter<NewsAdapter.NewsViewHolder> {

    protected static final String TAG = GenericAdapter.class.getSimpleName();

    private final List<NewsData> newsItem = new ArrayList<>();
    private Listener listener;
    private Context context;

    public NewsAdapter(Context context, Listener listener) {
        this.listener = listener;
        this.context = context;
    }

    /**
     * Copies the entries into the adapter's own list, so later changes to the passed list only
     * show after another setData call; null is not accepted because addAll throws on it.
     */
    public void setData(List<NewsData> itemListJson) {
        newsItem.clear();
        newsItem.addAll(itemListJson);
        notifyDataSetChanged();
    }

    /**
     * Success and error both make the image visible again after onBindViewHolder hid it; on error
     * the placeholder drawable replaces the failed image.
     */
    private Callback getCallback(final NewsViewHolder holder) {
        return new Callback() {
            @Override
            public void onSuccess() {
                holder.newsImage.setVisibility(View.VISIBLE);
            }

            @Override
            public void onError(Exception e) {
                holder.newsImage.setVisibility(View.VISIBLE);
                holder.newsImage.setImageDrawable(context.getResources().getDrawable(R.drawable.img_placeholder));
            }
        };
    }

    @NonNull
    @Override
    public NewsAdapter.NewsViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        return new NewsAdapter.NewsViewHolder(
                LayoutInflater.from(viewGroup.getContext())
                        .inflate(R.layout.item_news, viewGroup, false),
                listener
        );
    }

    @Override
    public void onBindViewHolder(@NonNull NewsAdapter.NewsViewHolder viewHolder, int i) {
        final NewsData data = newsItem.get(i);

        if (data == null) {
            return;
        }
        // INVISIBLE rather than GONE keeps the row's layout size while the image loads. If no load
        // starts, because the context is not an Activity or the entry has no image url, the image
        // stays invisible for this row.
        viewHolder.newsImage.setVisibility(View.INVISIBLE);
        if (context != null && context instanceof Activity && !TextUtils.isEmpty(data.getImage())) {
            Picasso.get().load(data.getImage())
                    .into(viewHolder.newsImage, getCallback(viewHolder));
        }
        viewHolder.setData(data);
    }

    @Override
    public int getItemCount() {
        return newsItem.size();
    }

    public interface Listener {
        void onNewsClicked(String url, String newsTitle);
    }

    static class NewsViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.news_image)
        ImageView newsImage;
        @BindView(R.id.news_category)
        TextView newsCategory;
        @BindView(R.id.news_title)
        TextView newsTitle;
        @BindView(R.id.news_text)
        TextView newsText;
        private Listener listener;
        private NewsData data;

        NewsViewHolder(View v,
                       Listener listener) {
            super(v);
            ButterKnife.bind(this, v);
            this.listener = listener;
        }

        void setData(NewsData data) {
            if (data == null) {
                return;
            }
            this.data = data;
            // The category is upper-cased with the default locale; an empty or missing category is
            // cleared so that a reused holder does not show the previous entry's category.
            if (!TextUtils.isEmpty(data.getCategory())) {
                newsCategory.setText(data.getCategory().toUpperCase());
            } else {
                newsCategory.setText("");
            }
            newsTitle.setText(data.getTitle());
            newsText.setText(data.getText());
        }

        @OnClick(R.id.news_item)
        void onClickedNews() {
            // Taps that arrive before any data has been bound are ignored.
            if (data == null) {
                return;
            }
            listener.onNewsClicked(data.getUrl(), data.getTitle());
        }
    }
}
