package cn.welverex.lzm.connector.photo;

import java.util.List;

/**
 * The result half of {@link PickMediaUtil.PictureResult}. It is declared in Java so that Kotlin
 * implementations may take the picked list either as {@code List} or as {@code MutableList}; both
 * forms are used by the screens that pick photos.
 */
public interface PictureResultCallback {

    void result(List<PickMediaUtil.PictureBean> pathList);
}
