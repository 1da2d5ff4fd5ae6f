/*
 * Lazily created singleton that builds the elevator code text from the door data, the chosen group
 * and floor, and the current time.
 */
package cn.welverex.lzm.entrance.utils;

import android.app.Activity;
import android.text.TextUtils;

import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.zip.CRC32;

import cn.welverex.lzm.entrance.entity.FloorInfo;
import cn.welverex.lzm.entrance.entity.FloorItem;
import cn.welverex.lzm.entrance.entity.InitDataBean;

/**
 * 灵灵门禁：由服务端下发的门禁数据（灵灵 id、有效次数、有效时长、基准楼层）和所选楼层算出梯控二维码内容。
 * 门禁/电梯读头只读这段文本，本类不接触门禁硬件。
 * <p>
 * 内容格式：{@code LL1:<linglingId>:<groupId>:<电梯楼层号>:<有效次数>:<失效时间(秒)>:<crc32>}，
 * 电梯楼层号 = 实际楼层号 - 基准楼层；失效时间 = 生成时间 + 有效时长（分钟）。
 */
public class LingLingHelper {

    private static final String VERSION = "LL1";

    /**
     * volatile lets the double-checked lock in getInstance publish a fully built instance.
     */
    private static volatile LingLingHelper instance;

    private LingLingHelper() {
    }

    public static LingLingHelper getInstance() {
        if (instance == null) {
            synchronized (LingLingHelper.class) {
                if (instance == null) {
                    instance = new LingLingHelper();
                }
            }
        }
        return instance;
    }

    /**
     * @throws IllegalArgumentException 没有门禁数据、灵灵 id 或楼层时
     */
    public String elevatorControlQR(Activity activity, InitDataBean initData, FloorInfo floorInfo, FloorItem floorItem) {
        return elevatorControlQR(initData, floorInfo, floorItem, System.currentTimeMillis());
    }

    /**
     * Takes the time as a parameter, and the public method passes System.currentTimeMillis.
     */
    String elevatorControlQR(InitDataBean initData, FloorInfo floorInfo, FloorItem floorItem, long now) {
        if (initData == null || TextUtils.isEmpty(initData.getLinglingId())) {
            throw new IllegalArgumentException("no lingling door data");
        }
        if (floorItem == null) {
            throw new IllegalArgumentException("no floor");
        }
        int groupId = floorInfo == null ? 0 : floorInfo.getGroupId();
        // With base floor 1, actual floor 5 gives 4; floors below the base give negative numbers.
        int elevatorFloor = floorItem.getActualFloorNo() - initData.getBaseFloor();
        // Milliseconds become whole seconds, then the minutes are added as seconds, and 60L keeps
        // the product in long. With now at 10,000 ms and 5 minutes, the result is 10 + 300 = 310.
        long expireAt = now / 1000 + initData.getValidTime() * 60L;
        String body = String.format(Locale.US, "%s:%s:%d:%d:%d:%d", VERSION, initData.getLinglingId(),
                groupId, elevatorFloor, initData.getValidCount(), expireAt);
        CRC32 crc = new CRC32();
        crc.update(body.getBytes(StandardCharsets.UTF_8));
        // The checksum covers the body's UTF-8 bytes and is printed as 8 lowercase, zero-padded
        // hex digits, so the code always ends with an 8-character field.
        return String.format(Locale.US, "%s:%08x", body, crc.getValue());
    }
}
