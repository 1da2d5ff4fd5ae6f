/*
 * Describes a group in a goods list, carrying its id, name, remark, type and content kind, and
 * travels between Android components as a Parcelable. GOODS_LIST and SHOP_LIST are values for
 * type. The remaining int constants are not read anywhere in this class. Two instances count as
 * the same group when both groupId and groupName match, and hashCode is built from those same two
 * fields.
 */
package cn.welverex.lzm.ec.data.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 商品列表分组
 */
public class GroupCategory implements Parcelable {

	// 分组类型
	/** 商品列表 */
	public static final int GOODS_LIST = 0x01;
	/** 店铺列表 */
	public static final int SHOP_LIST = 0x02;

	//App首页
	public static final int APP_INDEX = 10;

	//商城首页
	public static final int MALL_INDEX = 31;
	//商城首页店铺列表
	public static final int MALL_SHOP = 32;
	//商城首页推荐列表
	public static final int MALL_RECOMMAND = 33;

	//餐饮首页
	public static final int FOOD_INDEX = 21;
	//餐饮首页店铺列表
	public static final int FOOD_SHOP = 22;
	//餐饮首页推荐列表
	public static final int FOOD_RECOMMAND = 23;

	/** 分组类型 1商品 2店铺 */
	private int type;
	/** 分类ID */
	private int groupId;
	/** 分类名 */
	private String groupName;
	/** 备注 */
	private String remark;
	/** 单一列表 1商品 2店铺 */
	private int contentKind;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getGroupId() {
		return groupId;
	}

	public void setGroupId(int groupId) {
		this.groupId = groupId;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public int getContentKind() {
		return contentKind;
	}

	public void setContentKind(int contentKind) {
		this.contentKind = contentKind;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order (groupId, groupName, remark, contentKind, type) must match the Parcel
		// constructor exactly, because a Parcel is read back by position. A new field has to go in
		// at the same spot on both sides.
		dest.writeInt(this.groupId);
		dest.writeString(this.groupName);
		dest.writeString(this.remark);
		dest.writeInt(this.contentKind);
		dest.writeInt(this.type);
	}

	protected GroupCategory(Parcel in) {
		this.groupId = in.readInt();
		this.groupName = in.readString();
		this.remark = in.readString();
		this.contentKind = in.readInt();
		this.type = in.readInt();
	}

	public static final Creator<GroupCategory> CREATOR = new Creator<GroupCategory>() {
		@Override
		public GroupCategory createFromParcel(Parcel source) {
			return new GroupCategory(source);
		}

		@Override
		public GroupCategory[] newArray(int size) {
			return new GroupCategory[size];
		}
	};

	public GroupCategory() {
	}

	@Override
	public boolean equals(Object obj) {
		if (obj instanceof GroupCategory) {
			GroupCategory groupCategory = (GroupCategory) obj;
			// Type, remark and contentKind are ignored. Two categories with groupId 5 and the same
			// name are equal even if one is a goods group and the other a shop group.
			return groupCategory.groupId == groupId && groupCategory.groupName.equals(groupName);
		}
		return false;
	}

	@Override
	public int hashCode() {
		// Uses the same two fields that equals compares, so equal objects get equal hashes. A null
		// name contributes 0: groupId 2 with a null name hashes to 62.
		return 31 * groupId + (groupName == null ? 0 : groupName.hashCode());
	}
}
