/*
 * Checks that enum values arriving as JSON strings map to their constants through the SDK's shared
 * Jackson mapper. It also checks that unrecognized strings become null instead of failing, and
 * that a constant prints as its wire value.
 */
package de.torralix.fleetbutler.models

import de.torralix.fleetbutler_sdk.special_models.BaseModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class EnumsTest {
    /**
     * The input is a whole JSON document, so each enum value must be passed as a quoted string.
     */
    private fun <T> parse(json: String, type: Class<T>): T? = BaseModel.getObjectMapper().readValue(json, type)

    @Test
    fun wireValuesParseAndUnknownOnesBecomeNull() {
        assertEquals(EnumGraphitiCurrentDriverLicenseVerificationStatus.ABOUT_TO_EXPIRE,
            parse("\"about_to_expire\"", EnumGraphitiCurrentDriverLicenseVerificationStatus::class.java))
        assertEquals(EnumGraphitiLatestDriverLicenseVerificationStatus.WAITING_EXTERNAL,
            parse("\"waiting_external\"", EnumGraphitiLatestDriverLicenseVerificationStatus::class.java))
        assertEquals(EnumGraphitiDiscoveryPoiAppRelation.FOREIGN,
            parse("\"foreign\"", EnumGraphitiDiscoveryPoiAppRelation::class.java))
        assertEquals(EnumGraphitiDiscoveryPoiOfferFeeType.SUBSCRIPTION,
            parse("\"subscription\"", EnumGraphitiDiscoveryPoiOfferFeeType::class.java))
        // Here the wire value differs from the constant name: "e_mail_verification" maps to
        // EMAIL_VERIFICATION.
        assertEquals(EnumGraphitiDiscoveryPoiOfferRestrictionType.EMAIL_VERIFICATION,
            parse("\"e_mail_verification\"", EnumGraphitiDiscoveryPoiOfferRestrictionType::class.java))
        assertEquals(EnumGraphitiDiscoveryPoiPositionType.PARKING,
            parse("\"parking\"", EnumGraphitiDiscoveryPoiPositionType::class.java))

        assertNull(parse("\"Signup\"", EnumGraphitiDiscoveryPoiOfferFeeType::class.java))
        assertNull(parse("\"unknown\"", EnumGraphitiCurrentDriverLicenseVerificationStatus::class.java))
        // toString gives the wire value rather than the constant name, so it matches what was
        // parsed above.
        assertEquals("e_mail_verification", EnumGraphitiDiscoveryPoiOfferRestrictionType.EMAIL_VERIFICATION.toString())
    }
}
