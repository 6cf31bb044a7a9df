/*
 * Updates several sale requests in one multipart POST. They all get the same price, day, usage
 * info, package flag and image ids, plus an optional cover image file.
 */
package com.qualeza.sindex.net.request;

import com.qualeza.sindex.net.BaseRequest;
import com.qualeza.sindex.net.RequestMethod;
import com.qualeza.sindex.net.RequestParams;

import java.io.File;

public class BatchUpdateSaleRequest extends BaseRequest<Void> {
    private String requestIds;
    /**
     * Price and day are held as strings here, unlike the int fields of the single second-hand
     * create request.
     */
    private String price;
    private String day;
    private String usedInfo;
    private int hasPackage;
    private String imageIds;
    /**
     * Optional; when it is null no cover_image part is added, and only the text fields are sent.
     */
    private File coverImage;

    public BatchUpdateSaleRequest(String requestIds, String price, String day, String usedInfo, int hasPackage, String imageIds, File coverImage) {
        this.requestIds = requestIds;
        this.price = price;
        this.day = day;
        this.usedInfo = usedInfo;
        this.hasPackage = hasPackage;
        this.imageIds = imageIds;
        this.coverImage = coverImage;
    }

    @Override
    public void fillParams(RequestParams params) {
        params.url = "/api/shoe_sale_requests/v2_batch_update";
        params.method = RequestMethod.POST;
        // Multipart encoding lets the cover image file travel in the same POST as the text fields.
        params.multipart = true;
        params.put("request_ids", requestIds);
        params.put("price", price);
        params.put("day", day);
        params.put("used_info", usedInfo);
        params.put("has_package", hasPackage);
        params.put("image_ids", imageIds);
        if (coverImage != null) {
            params.put("cover_image", coverImage);
        }
    }
}
