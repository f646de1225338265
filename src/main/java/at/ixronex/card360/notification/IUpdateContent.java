/*
 * Callbacks a listener implements to refresh its card, news or web view.
 */
package at.ixronex.card360.notification;

public interface IUpdateContent {
    void updateCard(String result);

    void updateNews();

    void updateWebView();


}
