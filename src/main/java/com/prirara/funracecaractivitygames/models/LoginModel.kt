/*
 * Gson fills this login result from JSON by the SerializedName keys, so each key must match the
 * response exactly, spelling included. Every field is nullable and defaults to null, so any key
 * missing from the JSON stays null. Implementing Serializable lets a whole result be written by
 * Java serialization.
 */
package com.prirara.funracecaractivitygames.models

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * As a data class, equals, hashCode and copy cover all fields; applicationUserLastName is typed
 * Any, so Gson stores whatever JSON value arrives there.
 */
data class LoginModel(
    @SerializedName("IsSuccess")
    var isSuccess: Boolean? = null,
    @SerializedName("AuthToken")
    var authToken: String? = null,
    @SerializedName("ApplicationUserId")
    var applicationUserId: Int? = null,
    @SerializedName("ApplicationUseFirstName")
    var applicationUseFirstName: String? = null,
    @SerializedName("ApplicationUserLastName")
    var applicationUserLastName: Any? = null,
    @SerializedName("ApplicationUserRoleId")
    var applicationUserRoleId: Int? = null,
    @SerializedName("ApplicationUserRole")
    var applicationUserRole: String? = null,
    @SerializedName("RegistrationTypeId")
    var registrationTypeId: Int? = null,
    @SerializedName("ResgistrationType")
    var resgistrationType: String? = null,
    @SerializedName("IsVerified")
    var isVerified: Boolean? = null,
    @SerializedName("IsUnlocked")
    var isUnlocked: Boolean? = null,
    @SerializedName("IsPaid")
    var isPaid: Boolean? = null,
    @SerializedName("error")
    var error: String? = null,
) : Serializable
