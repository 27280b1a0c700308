/*
 * LitePal table row that caches one online setting locally. It is built from an OnlineConfig
 * fetched from Bmob, copying its id, key, value, type and timestamps, with remark left null.
 * toString prints every field except remark, for logging.
 */
package net.cybelia.guess.movie.litepal;

import org.litepal.crud.DataSupport;

import net.cybelia.guess.movie.bmob.OnlineConfig;

/**
 * 缓存到本地的在线配置参数
 */
public class LocalOnlineConfig extends DataSupport {

    private String objectId;
    private String key;
    private String value;
    private String type;
    private String remark;
    private String createdAt;
    private String updatedAt;

    /**
     * LitePal needs a no-argument constructor to create objects when reading rows back.
     */
    public LocalOnlineConfig() {
    }

    /**
     * Copies the Bmob object's id and timestamps as plain strings. OnlineConfig has no remark, so
     * remark stays null.
     */
    public LocalOnlineConfig(OnlineConfig onlineConfig) {
        this(onlineConfig.getObjectId(), onlineConfig.getKey(), onlineConfig.getValue(), onlineConfig.getType(),
                null, onlineConfig.getCreatedAt(), onlineConfig.getUpdatedAt());
    }

    public LocalOnlineConfig(String objectId, String key, String value, String type, String remark,
                             String createdAt, String updatedAt) {
        this.objectId = objectId;
        this.key = key;
        this.value = value;
        this.type = type;
        this.remark = remark;
        this.createdAt = createdAt;
        this.updatedAt = updatedAt;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    public String getType() {
        return type;
    }

    @Override
    public String toString() {
        return "LocalOnlineConfig{objectId=" + objectId + ", key=" + key + ", value=" + value + ", type=" + type
                + ", createdAt=" + createdAt + ", updatedAt=" + updatedAt + "}";
    }
}
