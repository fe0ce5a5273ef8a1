/*
 * Gson-mapped category with display text, numeric id, icon, cell image and colour, a content path,
 * its ConfigButton and an optional lock group.
 */
package com.prirara.funracecaractivitygames.models

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class Category(
        @SerializedName("categoryName")
        val categoryName: String,
        @SerializedName("categoryId")
        val categoryId: Int,
        @SerializedName("categoryDesc")
        val categoryDesc: String,
        @SerializedName("categoryIcon")
        val categoryIcon: String,
        @SerializedName("cellImage")
        val cellImage: String,
        @SerializedName("cellColor")
        val cellColor: String,
        @SerializedName(value = "htmlContent", alternate = ["file"])
        val filePath: String,
        @SerializedName("configButton")
        val configButton: ConfigButton,
        @SerializedName("lockedGroupId")
        var lockedGroupId: String?
) : Serializable
