/*
 * ActiveAndroid row for a server-side theme, built from a SaaS object and kept unique by its
 * server id sId. equals and hashCode use only sId. Every save goes through replaceAndSave, which
 * first deletes any other row holding the same sId. As a store item it is always free and remote,
 * and it has no price.
 */
package com.ss.berris.themes;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;
import com.ss.berris.store.StoreItem;

import indi.shinado.piping.saas.ISObject;

import java.io.Serializable;
import java.util.Date;

import kotlin.jvm.internal.Intrinsics;

@Table(
        name = "Theme2"
)
public final class Theme2 extends StoreItem implements Serializable {

    /**
     * String columns start empty, and both the setters and the ISObject constructor reject or
     * replace null.
     */
    @Column(
            name = "preview"
    )
    private String preview = "";
    @Column(
            name = "configs"
    )
    private String configs = "";
    @Column(
            name = "packageName"
    )
    private String packageName = "";
    @Column(
            name = "subPackageName"
    )
    private String subPackageName = "";
    @Column(
            name = "sId"
    )
    private int sId;
    @Column(
            name = "lastUpdateTime"
    )
    private long lastUpdateTime;
    @Column(
            name = "minVersion"
    )
    private int minVersion;


    public final String getPreview() {
        return this.preview;
    }

    public final void setPreview(String preview) {
        Intrinsics.checkParameterIsNotNull(preview, "<set-?>");
        this.preview = preview;
    }

    public final String getConfigs() {
        return this.configs;
    }

    public final void setConfigs(String configs) {
        Intrinsics.checkParameterIsNotNull(configs, "<set-?>");
        this.configs = configs;
    }

    public final String getPackageName() {
        return this.packageName;
    }

    public final void setPackageName(String packageName) {
        Intrinsics.checkParameterIsNotNull(packageName, "<set-?>");
        this.packageName = packageName;
    }

    public final String getSubPackageName() {
        return this.subPackageName;
    }

    public final void setSubPackageName(String subPackageName) {
        Intrinsics.checkParameterIsNotNull(subPackageName, "<set-?>");
        this.subPackageName = subPackageName;
    }

    public final int getSId() {
        return this.sId;
    }

    public final void setSId(int sId) {
        this.sId = sId;
    }

    public final long getLastUpdateTime() {
        return this.lastUpdateTime;
    }

    public final void setLastUpdateTime(long lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }

    public final int getMinVersion() {
        return this.minVersion;
    }

    public final void setMinVersion(int minVersion) {
        this.minVersion = minVersion;
    }

    public Theme2() {
        super();
    }

    // Replaces any stored row with the same server id before saving.
    public long replaceAndSave() {
        // Looks up a stored row with the same sId and deletes it if it is a different row. Saving
        // theme 42 from two separate objects therefore leaves one row.
        Theme2 exist = (Theme2)(new Select()).from(Theme2.class).where("sId = ?", new Object[]{this.sId}).executeSingle();
        if (exist != null && !exist.getId().equals(getId())) {
            exist.delete();
        }

        // Calls the parent's save directly, because this class's save() routes back here and would
        // recurse.
        Long id = super.save();
        Intrinsics.checkExpressionValueIsNotNull(id, "super.save()");
        return id.longValue();
    }

    public final String getPreviewPath() {
        return this.preview;
    }

    /**
     * Store-item contract: there is no price or SKU, setPrice and purchased do nothing, and the
     * item type is 0.
     */
    @Override
    public String pricing() {
        return "";
    }

    @Override
    public String getSku() {
        return "";
    }

    @Override
    public boolean isFree() {
        return true;
    }

    @Override
    public void setPrice(String price) {}

    @Override
    public int getItemType() {
        return 0;
    }

    @Override
    public void purchased() {}

    /**
     * Copies preview, configs, packageName, lastUpdateTime and minVersion, but not sId or
     * subPackageName, then persists. True is returned whatever obj is.
     */
    @Override
    public boolean updateFrom(Object obj) {
        Intrinsics.checkParameterIsNotNull(obj, "obj");
        if(obj instanceof Theme2) {
            this.preview = ((Theme2) obj).preview;
            this.configs = ((Theme2) obj).configs;
            this.packageName = ((Theme2) obj).packageName;
            this.lastUpdateTime = ((Theme2) obj).lastUpdateTime;
            this.minVersion = ((Theme2) obj).minVersion;
            replaceAndSave();
        }

        return true;
    }

    @Override
    public long getUpdateTime() {
        return this.lastUpdateTime;
    }

    public String toString() {
        return sId + ", " + preview + ", " + configs;
    }

    /**
     * Any save() call returns the row id from replaceAndSave, boxed.
     */
    @Override
    public Long save() {
        return replaceAndSave();
    }

    @Override
    public boolean isLocal() {
        return false;
    }

    @Override
    public boolean isRemote() {
        return true;
    }

    /**
     * Two instances with the same sId are equal even when their content differs. This matches
     * hashCode, which returns sId itself.
     */
    public boolean equals(Object other) {
        return other instanceof Theme2 && ((Theme2)other).sId == this.sId;
    }

    @Override
    public int getServerId() {
        return sId;
    }

    public int hashCode() {
        return this.sId;
    }

    public Theme2(ISObject obj) {
        this();
        Intrinsics.checkParameterIsNotNull(obj, "obj");
        // Server fields map with a c prefix: cId goes to sId and cSubPackage goes to
        // subPackageName. Null strings become empty.
        this.sId = obj.getInt("cId");
        this.preview = obj.getString("cPreview");
        if (this.preview == null) {
            this.preview = "";
        }

        this.configs = obj.getString("cConfigs");
        if (this.configs == null) {
            this.configs = "";
        }

        this.packageName = obj.getString("cPackageName");
        if (this.packageName == null) {
            this.packageName = "";
        }

        this.subPackageName = obj.getString("cSubPackage");
        if (this.subPackageName == null) {
            this.subPackageName = "";
        }

        Date updatedAt = obj.getDate("updatedAt");
        // A missing updatedAt date makes this check throw, so the constructor fails rather than
        // storing a zero time.
        Intrinsics.checkExpressionValueIsNotNull(updatedAt, "obj.getDate(\"updatedAt\")");
        this.lastUpdateTime = updatedAt.getTime();
        this.minVersion = obj.getInt("minVersion");
    }
}
