/*
 * Stores one store wallpaper as a database row, always free and without a SKU. Its support check
 * depends on the file name in the download url being a number. updateFrom copies a newer copy's
 * display fields in before saving. Equality compares urls, while the hash uses the server id.
 */
package com.ss.berris.themes

import com.activeandroid.annotation.Column
import com.activeandroid.annotation.Table
import com.ss.berris.store.StoreItem
import com.ss.berris.util.FileUtil

@Table(name = "Wallpaper")
class Wallpaper : StoreItem {

    @Column(name = "serverId")
    private var sId: Int = 0
    @Column(name = "preview")
    private var preview: String = ""

    @Column(name = "url")
    private var url: String = ""

    @Column(name = "author")
    private var author: String = ""

    @Column(name = "authorImg")
    private var authorImg: String = ""

    @Column(name = "authorLink")
    private var authorLink: String = ""

    @Column(name = "isLightTheme")
    private var lightTheme: Boolean = true

    @Column(name = "updateTime")
    private var updateTimestamp: Long = 0

    /**
     * The defaults mark the wallpaper as light, with no server id or timestamp.
     */
    constructor() : this(0, "", "", "", "", "", true, 0L)

    constructor(sId: Int, preview: String, url: String, author: String, authorImg: String, authorLink: String,
                lightTheme: Boolean, updateTimestamp: Long) {
        this.sId = sId
        this.preview = preview
        this.url = url
        this.author = author
        this.authorImg = authorImg
        this.authorLink = authorLink
        this.lightTheme = lightTheme
        this.updateTimestamp = updateTimestamp
    }

    override fun getItemType(): Int {
        return 0
    }

    override fun getServerId(): Int {
        return sId
    }

    override fun isFree(): Boolean {
        return true
    }

    override fun pricing(): String {
        return ""
    }

    override fun purchased() {

    }

    override fun setPrice(strPrice: String?) {

    }

    override fun getSku(): String {
        return ""
    }

    override fun getLastUpdateTime(): Long {
        return updateTimestamp
    }

    override fun isLightTheme(): Boolean {
        return lightTheme
    }

    /**
     * Supported only when the name from FileUtil.getName, with .png, .jpg and .jpeg removed,
     * parses as an integer: 123.jpg passes, sky.jpg fails.
     */
    override fun isSupported(): Boolean {
        try {
            val name = FileUtil.getName(url)
            Integer.parseInt(name.replace(".png", "").replace(".jpg", "").replace(".jpeg", ""))
        } catch (e: Exception) {
            return false
        }

        return true
    }

    /**
     * Copies preview, url, author, author image and the light flag, leaving the server id, author
     * link and timestamp as they are. It saves and returns the support check even when the
     * argument is not a Wallpaper.
     */
    override fun updateFrom(wpp: Any): Boolean {
        if (wpp is Wallpaper) {
            preview = wpp.preview
            url = wpp.url
            author = wpp.author
            authorImg = wpp.authorImg
            lightTheme = wpp.lightTheme
        }

        save()
        return isSupported()
    }

    override fun hashCode(): Int {
        return sId
    }

    /**
     * Two wallpapers are equal when their urls match, regardless of server id.
     */
    override fun equals(obj: Any?): Boolean {
        return if (obj is Wallpaper) {
            obj.url == url
        } else false

    }
}
