/*
 * Creates one second-hand sale listing by multipart POST and parses the reply into ReleaseSaleRsp.
 * The listing combines SKU, size, price, day count, package flag, usage text, image ids and an
 * optional cover image.
 */
package com.qualeza.sindex.net.request;

import com.qualeza.sindex.model.brandNew.sale.ReleaseSaleRsp;
import com.qualeza.sindex.net.BaseRequest;
import com.qualeza.sindex.net.RequestMethod;
import com.qualeza.sindex.net.RequestParams;

import java.io.File;

public class CreateSecondHandSaleRequest extends BaseRequest<ReleaseSaleRsp> {
    private String skuId;
    private int sizeId;
    /**
     * Price, day and hasPackage are ints and are put as numbers, whereas the batch update request
     * carries price and day as strings.
     */
    private int price;
    private int day;
    private int hasPackage;
    private String usedInfo;
    private String imageIds;
    private File coverImage;

    public CreateSecondHandSaleRequest(String skuId, int sizeId, int price, int day, int hasPackage, String usedInfo, String imageIds, File coverImage) {
        this.skuId = skuId;
        this.sizeId = sizeId;
        this.price = price;
        this.day = day;
        this.hasPackage = hasPackage;
        this.usedInfo = usedInfo;
        this.imageIds = imageIds;
        this.coverImage = coverImage;
    }

    @Override
    public void fillParams(RequestParams params) {
        params.url = "/api/shoe_sale_requests/create_second_hand";
        params.method = RequestMethod.POST;
        // Multipart is set even when no cover file is given, so the encoding does not depend on
        // whether an image is present.
        params.multipart = true;
        params.put("sku_id", skuId);
        params.put("size_id", sizeId);
        params.put("price", price);
        params.put("day", day);
        params.put("has_package", hasPackage);
        params.put("used_info", usedInfo);
        params.put("image_ids", imageIds);
        // The cover_image part is added only when a file was passed; a null file leaves the key
        // out entirely.
        if (coverImage != null) {
            params.put("cover_image", coverImage);
        }
    }
}
