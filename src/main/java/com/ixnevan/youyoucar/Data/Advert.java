package com.ixnevan.youyoucar.Data;

import com.ixnevan.youyoucar.Untils.UUPauUntil;
import com.torveria.lzclib.ViewHelper.ImgLoopData;

/**
 * One advert of a carousel. An empty link_url means a tap does nothing.
 */
public class Advert extends UUPayBean implements ImgLoopData {
    private String img_url;
    private String link_url;

    /**
     * type "2" asks for the mall adverts; no type gives the home page ones.
     */
    @Override
    public String[] GetRequestParamsName(int type) {
        return new String[]{"type", "position"};
    }

    @Override
    public String getImgUrl() {
        return UUPauUntil.formatImgUrl(img_url);
    }

    public String getLink_url() {
        return link_url;
    }
}
