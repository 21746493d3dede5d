/*
 * Turns a short name passed to the constructor into a file in the activity's private files
 * directory, then writes and reads member-related objects as XML in that file with a Simple XML
 * Persister. That Persister uses a VisitorStrategy with RemoveClassAttributeVisitor. The static
 * activity must be set before the constructor gets a non-null name and before setCtxt, since both
 * use it for the files directory and string resources. Each read method turns any exception into
 * null, while the write methods pass their exceptions to the caller.
 */
package com.drasavan.ra_54_kyoya;

import com.drasavan.ra_54_kyoya.xmlclass.MemberOption;
import com.drasavan.ra_54_kyoya.xmlclass.MemberParseSegment;
import com.drasavan.ra_54_kyoya.xmlclass.MemberType;
import com.drasavan.ra_54_kyoya.xmlclass.Members;
import com.drasavan.ra_54_kyoya.xmlclass.MyMakeApp;

import java.io.File;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;
import org.simpleframework.xml.strategy.Strategy;
import org.simpleframework.xml.strategy.VisitorStrategy;

/**
 * オンザフライXML更新・読み出しクラス
 * 
 */
public class XmlManager {

	private Strategy strategy;
	private Serializer serializer;
	private File file;

	/**
	 * Shared by every instance, so one assignment serves all later XmlManager objects.
	 */
	public static TopActivity activity;

	/**
	 * コンストラクタ
	 * Strategyの初期化、外部保存用ファイル操作実体の取得
	 * 
	 * 
	 * @param filename 外部保存ファイル名
	 *
	 */
	public XmlManager(String filename) {
		strategy = new VisitorStrategy(new RemoveClassAttributeVisitor());
		serializer = new Persister(strategy);

		// A null name skips the lookup and leaves file null without throwing here.
		if(filename != null){
			// Names match case-insensitively, so "Members" and "MEMBERS" both select the
			// save_member resource name.
			if (filename.toLowerCase().equals("members")) {
				file = new File(activity.getFilesDir(), activity.getString(R.string.save_member));
			}else if (filename.toLowerCase().equals("memberoption")) {
				file = new File(activity.getFilesDir(), activity.getString(R.string.save_member_option));
			}else if (filename.toLowerCase().equals("membertype")) {
				file = new File(activity.getFilesDir(), activity.getString(R.string.save_member_type));
			}else if (filename.toLowerCase().equals("memberparsesegment")) {
				file = new File(activity.getFilesDir(), activity.getString(R.string.save_member_parse_segment));
			}else if (filename.toLowerCase().equals("c.txt")) {
				file = new File(activity.getFilesDir(), activity.getString(R.string.c));
			}

			// This check is separate from the chain above, but the names differ, so at most one
			// branch assigns file.
			if (filename.toLowerCase().equals("mymakeapp")) {
				file = new File(activity.getFilesDir(), activity.getString(R.string.save_mymakeapp));
			}

			// Any other non-null name, for example "member", reaches this throw.
			if(file == null){
				throw new IllegalArgumentException("File is null.");
			}
		}
	}

	/**
	 * シリアライズ(実際の外部保存)
	 * @param Memberss
	 * @throws Exception
	 */
	public void serializeMembers(Members Memberss) throws Exception{
		serializer.write(Memberss, file);
	}

	/**
	 * デシリアライズ(実際のリード)
	 * @return Members
	 * @throws Exception
	 */
	public Members deserializeMembers() throws Exception {
		try {
			// The true argument asks for strict reading, so XML with elements Members does not
			// declare fails and returns null, just as a missing or unreadable file does.
			return serializer.read(Members.class, file, true);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * シリアライズ(実際の外部保存)
	 * @param MemberOption
	 * @throws Exception
	 */
	public void serializeMemberOption(MemberOption MemberOption) throws Exception{
		serializer.write(MemberOption, file);
	}

	/**
	 * デシリアライズ(実際のリード)
	 * @return MemberOption
	 * @throws Exception
	 */
	public MemberOption deserializeMemberOption() throws Exception {
		try {
			return serializer.read(MemberOption.class, file, true);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * シリアライズ(実際の外部保存)
	 * @param MemberType
	 * @throws Exception
	 */
	public void serializeMemberType(MemberType MemberType) throws Exception{
		serializer.write(MemberType, file);
	}

	/**
	 * デシリアライズ(実際のリード)
	 * @return MemberType
	 * @throws Exception
	 */
	public MemberType deserializeMemberType() throws Exception {
		try {
			return serializer.read(MemberType.class, file, true);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * シリアライズ(実際の外部保存)
	 * @param MemberParseSegment
	 * @throws Exception
	 */
	public void serializeMemberParseSegment(MemberParseSegment MemberParseSegment) throws Exception{
		serializer.write(MemberParseSegment, file);
	}

	/**
	 * デシリアライズ(実際のリード)
	 * @return MemberParseSegment
	 * @throws Exception
	 */
	public MemberParseSegment deserializeMemberParseSegment() throws Exception {
		try {
			return serializer.read(MemberParseSegment.class, file, true);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * シリアライズ(実際の外部保存)
	 * @param MyMakeApp
	 * @throws Exception
	 */
	public void serializeMyMakeApp(MyMakeApp MyMakeApp) throws Exception{
		serializer.write(MyMakeApp, file);
	}

	/**
	 * デシリアライズ(実際のリード)
	 * @return MyMakeApp
	 * @throws Exception
	 */
	public MyMakeApp deserializeMyMakeApp() throws Exception {
		try {
			return serializer.read(MyMakeApp.class, file, true);
		} catch (Exception e) {
			return null;
		}
	}


	/**
	 * コンテキスト情報の保持
	 * @param member_data
	 */
	public void setCtxt(Members member_data) {
		String chip_id = "";
		// A null id and an empty id both become "", so the text written is never null.
		if (member_data.getId() == null || member_data.getId().equals("")) {
			chip_id = "";
		}else {
			chip_id = member_data.getId();
		}
		FileManager mFile = new FileManager(activity);

		// This is the same resource name the constructor picks for "c.txt", so that manager's file
		// and this one are the same.
		mFile.setStringToText(chip_id, activity.getString(R.string.c));
	}

}
