/*
 * Holds one store theme as a database row, filled either by the ISObject constructor from server
 * fields or by column loading. Most settings live in the configs JSON string, which features,
 * isLightTheme and configJson parse on every read, falling back to empty or default results when
 * parsing fails. updateFrom copies a newer copy's fields in, saves and reports whether the theme
 * is supported. The price string stays set until purchase, after which it is empty. Equality and
 * hashing use only the server id.
 */
package com.ss.berris.themes

import com.activeandroid.annotation.Column
import com.activeandroid.annotation.Table
import com.ss.berris.impl.AppUtils
import com.ss.berris.store.StoreItem
import indi.shinado.piping.saas.ISObject
import java.io.File
import java.io.Serializable
import org.json.JSONArray
import org.json.JSONObject

@Table(name = "Theme")
class Theme : StoreItem, Serializable {

    constructor() {}

    /**
     * Server fields carry a c prefix. Any missing string becomes empty, and updatedAt is stored as
     * epoch milliseconds.
     */
    constructor(obj: ISObject) {
        sId = obj.getInt("cId")
        name = obj.getString("cName") ?: ""
        description = obj.getString("cDescription") ?: ""
        preview = obj.getString("cPreview") ?: ""
        background = obj.getString("cBackground") ?: ""
        configs = obj.getString("cConfigs") ?: ""
        packageName = obj.getString("cPackageName") ?: ""
        className = obj.getString("cClassName") ?: ""
        strPrice = obj.getString("cStrPrice") ?: ""
        url = obj.getString("cUrl") ?: ""
        versionCode = obj.getInt("cVersion")
        targetVersion = obj.getInt("cTarget")
        scope = obj.getInt("cScope")
        val date = obj.getDate("updatedAt")
        lastUpdateTime = date.time
    }


    @Column(name = "name")
    var name: String = ""
        private set

    @Column(name = "description")
    private var description: String = ""

    @Column(name = "preview")
    private var preview: String = ""

    @Column(name = "background")
    var background: String = ""
        private set

    @Column(name = "configs")
    var configs: String = ""
        private set

    @Column(name = "packageName")
    var packageName: String = ""

    @Column(name = "className")
    var className: String = ""

    @Column(name = "strPrice")
    private var strPrice: String = ""

    @Column(name = "url")
    var url: String = ""
        private set

    @Column(name = "serverId")
    private var sId: Int = 0

    @Column(name = "versionCode")
    var versionCode: Int = 0
        private set

    @Column(name = "targetVersion")
    private var targetVersion: Int = 0

    @Column(name = "lastUpdateTime")
    private var lastUpdateTime: Long = 0
    

    override fun getItemType(): Int {
        return 0
    }

    override fun getServerId(): Int {
        return sId
    }

    /**
     * Reads the features array from the configs JSON on each access. If configs is not valid JSON
     * or has no features key, the list is empty, and strings added before a parse error are kept.
     */
    val features: List<String>
        get() {
            val features = ArrayList<String>()
            try {
                val configs = JSONObject(configs)
                if (configs.has("features")) {
                    val jsonArray = configs.getJSONArray("features")
                    for (i in 0 until jsonArray.length()) {
                        features.add(jsonArray.getString(i))
                    }
                }
            } catch (e: Exception) {
            }

            return features
        }

    /**
     * Copies every column except the server id and the last update time, saves, and returns
     * whether the refreshed theme is still supported. A non-Theme argument changes nothing and
     * yields true.
     */
    override fun updateFrom(theme: Any): Boolean {
        if (theme is Theme) {
            name = theme.name
            description = theme.description
            packageName = theme.packageName
            className = theme.className
            configs = theme.configs
            preview = theme.preview
            background = theme.background
            strPrice = theme.strPrice
            url = theme.url
            versionCode = theme.versionCode
            targetVersion = theme.targetVersion
            scope = theme.scope
            save()
            return isSupported()
        }
        return true
    }

    /**
     * Lowercases the name, so a theme named Neon with server id 12 gives theme_neon_12.
     */
    override fun getSku(): String {
        return "theme_" + name.lowercase() + "_" + getServerId()
    }

    override fun getLastUpdateTime(): Long {
        return lastUpdateTime
    }

    /**
     * False both when the key is absent and when configs does not parse.
     */
    override fun isLightTheme(): Boolean {
        try {
            val configsJson = JSONObject(configs)
            return if (configsJson.has("isLightTheme")) {
                configsJson.getBoolean("isLightTheme")
            } else false
        } catch (e: Exception) {
        }

        return false
    }

    /**
     * Besides the inherited check, the running app's version code must reach targetVersion, so a
     * theme with target 346 is unsupported on 344.
     */
    override fun isSupported(): Boolean {
        return super.isSupported() && AppUtils.getVersionCode() >= targetVersion
    }

    override fun isFree(): Boolean {
        return strPrice.isEmpty()
    }

    override fun pricing(): String {
        return strPrice
    }

    /**
     * Clearing the price makes isFree true; the change is not saved here.
     */
    override fun purchased() {
        strPrice = ""
    }

    /**
     * A null price or an already free theme keeps its current price, so a purchased theme cannot
     * be given a price again.
     */
    override fun setPrice(strPrice: String?) {
        if (strPrice != null && !isFree()) {
            this.strPrice = strPrice
        }
    }

    /**
     * Hash and equality use only the server id, so two rows with the same id count as one theme in
     * sets and maps.
     */
    override fun hashCode(): Int {
        return sId
    }

    override fun equals(obj: Any?): Boolean {
        return obj is Theme && obj.sId == sId
    }

    /**
     * preview holds a JSON array and the first entry is used. An empty array or bad JSON gives an
     * empty string.
     */
    val previewUrl: String
        get() {
            try {
                val p = JSONArray(preview).getString(0)
                return p
            } catch (e: Exception) {
            }

            return ""
        }

    /**
     * Returns the nested configs object inside the configs JSON, or null when it is absent or
     * unparsable.
     */
    val configJson: JSONObject?
        get() {
            try {
                val configsJson = JSONObject(configs)
                return if (configsJson.has("configs")) {
                    configsJson.getJSONObject("configs")
                } else null
            } catch (e: Exception) {
            }

            return null
        }

    /**
     * Text after the last slash. With no slash, lastIndexOf is -1 and the whole url is returned;
     * a/b/t.apk gives t.apk.
     */
    val fileName: String
        get() {
            val i = url.lastIndexOf("/")
            return url.substring(i + 1)
        }

    /**
     * An empty file name counts as not downloaded even if the apk directory itself exists.
     */
    val isDownloaded: Boolean
        get() = fileName.isNotEmpty() && File(localPath).exists()

    val localPath: String
        get() = AppUtils.getApkDir() + fileName
}
