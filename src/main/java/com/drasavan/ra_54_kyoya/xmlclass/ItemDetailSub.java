/*
 * Reads an item_detail_sub element and gathers its sub_details children, placed inline without a
 * wrapper, into a SubDetails list that is null when none are present.
 */
package com.drasavan.ra_54_kyoya.xmlclass;

import java.io.Serializable;
import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * 詳細ベースクラス
 */
@Root(name = "item_detail_sub", strict = false)
public class ItemDetailSub implements Serializable {

	// 詳細情報（配列）
	@ElementList(inline = true, name = "sub_details", required = false)
	private List<SubDetails> sub_details;
	public List<SubDetails> getSub_details(){
		return sub_details;
	}
	
	/** コンストラクタ */
    public ItemDetailSub(){
    }
}
