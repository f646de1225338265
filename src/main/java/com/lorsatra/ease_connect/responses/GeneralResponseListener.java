/*
 * Outcome callbacks that are each handed the request's own ResponseListener, so one shared handler
 * can act on results from many requests and see the listener behind each.
 */
package com.lorsatra.ease_connect.responses;

public abstract class GeneralResponseListener<ResponseType, ResponseFailType>
{


    public abstract void onBeforeResultHandling(ResponseListener consumerRequestListener);

    public abstract void onSuccess(int statusCode, ResponseType result, ResponseListener consumerRequestListener);

    public abstract void onFail(int statusCode, ResponseFailType result, ResponseListener consumerRequestListener);

    public abstract void onError(String error, ResponseListener consumerRequestListener);


}
