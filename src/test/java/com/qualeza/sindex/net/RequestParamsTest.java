/*
 * Checks how request classes turn their public fields into parameters and a response type, and how
 * NetClient answers a cache-first request when nothing is cached. The first two tests call prepare
 * on the request's own params with no network at all. Only the last one starts the backend and
 * waits on the callback.
 */
package com.qualeza.sindex.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.qualeza.sindex.Screens;
import com.qualeza.sindex.model.search.ProductRspBean;
import com.qualeza.sindex.net.product.ProductListRequest;
import com.qualeza.sindex.net.request.BatchPayRequest;
import com.qualeza.sindex.server.Backend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class RequestParamsTest {

    @Test
    public void productListCarriesOnlyTheFilterThatIsSet() {
        ProductListRequest request = new ProductListRequest();
        request.keyword = "air";
        // An empty string must count as unset, which the check on series_id below relies on.
        request.seriesId = "";
        request.page = 2;
        // prepare copies the fields into params and sets url and method; params holds none of them
        // before it runs.
        request.prepare(request.params);

        Map<String, Object> params = request.params.getParams();
        assertEquals("/api/shoes/list", request.params.url);
        assertEquals("air", params.get("keyword"));
        assertFalse(params.containsKey("series_id"));
        assertFalse(params.containsKey("brand_id"));
        assertEquals(2, params.get("page"));
        // sort is present though the test never set it, so the request supplies a value of its
        // own.
        assertTrue(params.containsKey("sort"));
        assertEquals(ProductRspBean.class, request.getType());
    }

    @Test
    public void requestWithoutTypeArgumentKeepsTheRawBody() {
        BatchPayRequest request = new BatchPayRequest("1,2");
        request.prepare(request.params);

        assertEquals(RequestMethod.POST, request.params.method);
        assertEquals("1,2", request.params.getParams().get("request_ids"));
        // There is no type argument here, unlike ProductListRequest, whose type argument makes
        // getType return ProductRspBean.
        assertNull(request.getType());
    }

    @Test
    public void cachePriorityWithNothingCachedAsksTheServer() throws Exception {
        Backend.start();
        ProductListRequest request = new ProductListRequest();
        request.sort = "";
        request.page = 1;
        AtomicReference<ApiResponse> answer = new AtomicReference<>();
        // The answer arrives through the callback, so it is passed back in an AtomicReference that
        // the wait below polls.
        NetClient.request((code, response, from) -> answer.set(response), CachePolicy.CACHE_PRIORITY, request);
        Screens.waitFor(() -> answer.get() != null);
        // The backend is stopped before the assertions, so a failing assertion does not leave a
        // server running for later tests.
        Screens.stopBackend();
        assertEquals(DataFrom.Net, answer.get().from);
        assertTrue(answer.get().success);
    }
}
