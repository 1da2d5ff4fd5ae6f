package cn.welverex.lzm.entrance.entity;

import android.view.View;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

import cn.welverex.lzm.common.util.ARouterUtil;

@Entity(tableName = "t_guard_status")
public class GuardStatus extends BaseGuardStatus {

    @PrimaryKey(autoGenerate = true)
    private int id;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    @Override
    public void action(View view) {
        // Any closeType other than 2 or 5 leaves the tap without effect.
        if (getCloseType() == 2) {
            ARouterUtil.Companion.navigation(view.getContext(), "/user/ChooseCompanyActivity");
        } else if (getCloseType() == 5) {
            ARouterUtil.Companion.navigation(view.getContext(), "/user/IdentifyUnauthenActivity");
        }
    }
}
