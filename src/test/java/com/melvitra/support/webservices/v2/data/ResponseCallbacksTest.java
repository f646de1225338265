/*
 * Tests how the list, detail and plain response callbacks turn a Retrofit answer into the data and
 * response info they pass on. Answers are built directly with Response.success or Response.error
 * around Gson-parsed bodies, and each callback gets a null Call, so no client or network is
 * involved. The cases cover a body status code of 200 versus another code inside HTTP 200, a
 * transport failure, and HTTP errors whose error body carries its own code and message. They also
 * cover a plain callback built with false.
 */
package com.melvitra.support.webservices.v2.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melvitra.support.webservices.ApiDetailResponse;
import com.melvitra.support.webservices.ApiListResponse;
import com.melvitra.support.webservices.ApiModel;
import com.melvitra.support.webservices.ApiResponse;
import com.melvitra.support.webservices.v2.DetailLoadedCallback;
import com.melvitra.support.webservices.v2.ListLoadedCallback;
import com.melvitra.support.webservices.v2.PlainLoadedCallback;
import com.melvitra.support.webservices.v2.domain.Item;

import org.junit.Test;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.ResponseBody;
import retrofit2.Response;

public class ResponseCallbacksTest {

    /**
     * News is both the parsed model and the item type the callbacks hand on, and its title shows
     * which element ended up where.
     */
    static class News extends ApiModel implements Item {
        String title;
    }

    /**
     * The TypeToken keeps the generic arguments, so Gson builds the nested News objects rather
     * than untyped maps.
     */
    private static <T> T parse(String json, TypeToken<T> type) {
        return new Gson().fromJson(json, type.getType());
    }

    private static ResponseBody errorBody(String json) {
        return ResponseBody.create(MediaType.get("application/json"), json);
    }

    @Test
    public void listCallbackTurnsHttpAnswerAndBodyCodeIntoItsResult() {
        List<List<News>> lists = new ArrayList<>();
        List<ListLoadedCallback.ListResponseInfo> infos = new ArrayList<>();
        ListResponseCallback<News, News> callback = new ListResponseCallback<>((ListLoadedCallback<News>) (data, info) -> {
            lists.add(data);
            infos.add(info);
        });
        TypeToken<ApiListResponse<News>> type = new TypeToken<ApiListResponse<News>>() { };

        // The two list entries name their id differently (itemid, then id), and the test reads the
        // second one back through id(). overallsize 7 is reported as given, even though only two
        // items arrive.
        callback.onResponse(null, Response.success(parse(
                "{\"statuscode\":200,\"errormessage\":\"\",\"overallsize\":7,"
                        + "\"listresponse\":[{\"itemid\":\"1\",\"type\":14,\"title\":\"A\"},{\"id\":\"2\",\"type\":14,\"title\":\"B\"}]}", type)));
        assertTrue(infos.get(0).isSuccessful());
        assertEquals(7, infos.get(0).overallSize());
        assertEquals("B", lists.get(0).get(1).title);
        assertEquals("2", lists.get(0).get(1).id());

        // Only body code 200 counts as success: 79 inside HTTP 200 is a failure with that code and no items.
        callback.onResponse(null, Response.success(parse("{\"statuscode\":79,\"errormessage\":\"other device\","
                + "\"listresponse\":[{\"itemid\":\"9\",\"type\":14}]}", type)));
        assertTrue(infos.get(1).failed());
        assertEquals(200, infos.get(1).httpStatusCode());
        assertEquals(79, infos.get(1).melvitraStatusCode());
        assertEquals("other device", infos.get(1).errorMessage());
        assertTrue(lists.get(1).isEmpty());

        // A transport failure has no HTTP answer, so the reported HTTP code is 0.
        callback.onFailure(null, new IOException("timeout"));
        assertTrue(infos.get(2).failed());
        assertEquals(0, infos.get(2).httpStatusCode());
    }

    @Test
    public void detailAndPlainCallbacksReadTheCodeOfAnErrorBodyWhenHttpAloneDecides() {
        List<News> items = new ArrayList<>();
        List<DetailLoadedCallback.DetailResponseInfo> infos = new ArrayList<>();
        DetailResponseCallback<News, News> detail = new DetailResponseCallback<>((DetailLoadedCallback<News>) (item, info) -> {
            items.add(item);
            infos.add(info);
        });

        detail.onResponse(null, Response.success(parse(
                "{\"statuscode\":200,\"detailresponse\":{\"itemid\":\"5\",\"type\":4,\"title\":\"C\"}}",
                new TypeToken<ApiDetailResponse<News>>() { })));
        assertTrue(infos.get(0).isSuccessful());
        assertEquals("C", items.get(0).title);

        // Response.error carries no parsed body, so code 80 and the message gone can only come
        // from the error body JSON. The item passed on is null.
        detail.onResponse(null, Response.error(404, errorBody("{\"statuscode\":80,\"errormessage\":\"gone\"}")));
        assertFalse(infos.get(1).isSuccessful());
        assertEquals(404, infos.get(1).httpStatusCode());
        assertEquals(80, infos.get(1).melvitraStatusCode());
        assertEquals("gone", infos.get(1).errorMessage());
        assertNull(items.get(1));

        List<PlainLoadedCallback.PlainResponseInfo> plain = new ArrayList<>();
        // plain::add collects the infos in call order, so index 0 belongs to the HTTP 500 answer
        // and index 1 to the HTTP 201 one.
        PlainResponseCallback callback = new PlainResponseCallback(false, plain::add);
        // Here the HTTP status is 500 and the body code is also 500, and the failure's message is
        // taken from the error body.
        callback.onResponse(null, Response.<ApiResponse>error(500, errorBody("{\"statuscode\":500,\"errormessage\":\"down\"}")));
        // A success answer with HTTP 201 whose parsed body carries status code 79.
        callback.onResponse(null, Response.success(201, parse("{\"statuscode\":79}", TypeToken.get(ApiResponse.class))));
        assertTrue(plain.get(0).failed());
        assertEquals("down", plain.get(0).errorMessage());
        // Without the body code only HTTP decides: any 2xx succeeds, and the code reported is the HTTP one.
        assertTrue(plain.get(1).isSuccessful());
        assertEquals(201, plain.get(1).melvitraStatusCode());
    }
}
