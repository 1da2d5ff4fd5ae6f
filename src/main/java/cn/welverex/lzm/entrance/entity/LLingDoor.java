/*
 * Room row for t_ll_door. It keeps an InitDataBean and a List<FloorInfo> as JSON text through
 * field-level Gson type converters, so neither object needs a table of its own. The two converters
 * treat input differently when reading: the InitDataBean one returns null only for a null string,
 * while the floor-list one also returns null for an empty string. On writing, both serialise null
 * to the text "null", which Gson reads back as null.
 */
package cn.welverex.lzm.entrance.entity;

import android.text.TextUtils;

import androidx.room.Entity;
import androidx.room.PrimaryKey;
import androidx.room.TypeConverter;
import androidx.room.TypeConverters;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.List;

@Entity(tableName = "t_ll_door")
public class LLingDoor implements Serializable {
    @TypeConverters(InitDataBeanTypeConverter.class)
    private InitDataBean initData;//灵灵门数据
    @TypeConverters(FloorInfoTypeConverter.class)
    private List<FloorInfo> groupList;//楼层信息
    @PrimaryKey(autoGenerate = true)
    private int id;

    public InitDataBean getInitData() {
        return initData;
    }

    public void setInitData(InitDataBean initData) {
        this.initData = initData;
    }

    public List<FloorInfo> getGroupList() {
        return groupList;
    }

    public void setGroupList(List<FloorInfo> groupList) {
        this.groupList = groupList;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public static class InitDataBeanTypeConverter {
        /**
         * Each converter instance keeps its own Gson, reused for every conversion that instance
         * performs.
         */
        private Gson gson = new Gson();

        @TypeConverter
        public InitDataBean JsonToSomeObject(String json) {
            if (json == null) {
                return null;
            }
            Type type = new TypeToken<InitDataBean>() {
            }.getType();
            return gson.fromJson(json, type);
        }

        @TypeConverter
        public String someObjectToJson(InitDataBean initData) {

            // A null initData is written as the text "null", which JsonToSomeObject turns back
            // into null.
            return gson.toJson(initData);
        }
    }

    public static class FloorInfoTypeConverter {
        private Gson gson = new Gson();

        @TypeConverter
        public List<FloorInfo> jsonToFloorInfoList(String data) {
            // isEmpty covers both null and "", so an empty column reads back as null rather than
            // as an empty list.
            if (TextUtils.isEmpty(data)) {
                return null;
            }
            // The TypeToken keeps the FloorInfo element type, so Gson builds FloorInfo objects
            // instead of generic maps.
            Type type = new TypeToken<List<FloorInfo>>() {
            }.getType();
            return gson.fromJson(data, type);
        }

        @TypeConverter
        public String floorInfoListToJson(List<FloorInfo> list) {

            // An empty list is written as "[]" and reads back as an empty list, not null.
            return gson.toJson(list);
        }
    }
}
