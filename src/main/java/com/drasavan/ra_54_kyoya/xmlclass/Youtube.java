/*
 * Maps a youtube XML element onto five String fields (sub_cd, youtube_id, youtube_title,
 * youtube_detail, upd_date) through Simple XML. Unknown children are ignored because strict is
 * false, and an absent child leaves its field null. There are no setters, so values only arrive
 * through deserialization and are read back through the getters.
 */
package com.drasavan.ra_54_kyoya.xmlclass;

import java.io.Serializable;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * YouTubeのクラス。
 */
@Root(name = "youtube", strict = false)
public class Youtube implements Serializable {
    //------------------------------------------------------
    // メンバ変数
    //------------------------------------------------------
    /** サブコード */
    @Element(name = "sub_cd", required = false)
    private String sub_cd;
    /** YouTubeID */
    @Element(name = "youtube_id", required = false)
    private String youtube_id;
    /** YouTubeタイトル */
    @Element(name = "youtube_title", required = false)
    private String youtube_title;
    /** YouTube詳細 */
    @Element(name = "youtube_detail", required = false)
    private String youtube_detail;
    /** 更新日時 */
    @Element(name = "upd_date", required = false)
    private String upd_date;

    //------------------------------------------------------
    // メンバー関数
    //------------------------------------------------------
    public String getUpd_date(){
        // upd_date is returned as the raw element text; no date parsing happens here, so callers
        // must parse it themselves.
        return this.upd_date;
    }

    public String getSub_cd(){
        return this.sub_cd;
    }

    public String getYoutube_id(){
        return this.youtube_id;
    }

    public String getYoutube_title(){
        return this.youtube_title;
    }

    public String getYoutube_detail(){
        return this.youtube_detail;
    }
}
