/*
 * Every public builder hands a request type and a string of child elements to request, which wraps
 * them with the session credentials. The session must therefore be filled before any request is
 * built. Child elements come from tag, and document groups a number, an image and an extension
 * under one prefix.
 */
package com.allmodulelib;

import com.allmodulelib.data.SessionDetails;

/**
 * Builds the request XML that the service methods take: an MRREQ with the request type and the
 * session's mobile number and SMS password, then the fields of that request.
 */
public class RequestBuilder {

    private static String request(String type, String fields) {
        // The mobile number and password are trimmed, so stray spaces do not reach the service.
        return "<MRREQ><REQTYPE>" + type + "</REQTYPE><MOBILENO>" + SessionDetails.getMobileNo().trim() + "</MOBILENO><SMSPWD>"
                + SessionDetails.getSmsPwd().trim() + "</SMSPWD>" + fields + "</MRREQ>";
    }

    private static String tag(String name, Object value) {
        // A null value becomes an empty element, so an absent field still appears: tag("OTP",
        // null) gives <OTP></OTP>. Values are written as given, and numbers in their string form.
        return "<" + name + ">" + (value == null ? "" : value) + "</" + name + ">";
    }

    private static String document(String prefix, String number, String image, String extension) {
        // With the prefix PAN this gives PANNO, PANIMG and PANEXT, in that order.
        return tag(prefix + "NO", number) + tag(prefix + "IMG", image) + tag(prefix + "EXT", extension);
    }

    public static String buildRequest(String type) {
        // Only the type and the credentials, for calls that need no other field.
        return request(type, "");
    }

    public static String buildValidateOtpRequest(String otp) {
        return request("VLOTP", tag("OTP", otp));
    }

    public static String buildKycUploadRequest(String type, String memberId,
                                               String panNo, String panImage, String panExtension,
                                               String aadhaarNo, String aadhaarImage, String aadhaarExtension,
                                               String drivingNo, String drivingImage, String drivingExtension,
                                               String voterNo, String voterImage, String voterExtension,
                                               String gstNo, String gstImage, String gstExtension) {
        // Fields follow in a fixed order: the member id, then the PAN, AADHAAR, DL, VOTER and GST
        // groups.
        return request(type, tag("MEMBERID", memberId)
                + document("PAN", panNo, panImage, panExtension)
                + document("AADHAAR", aadhaarNo, aadhaarImage, aadhaarExtension)
                + document("DL", drivingNo, drivingImage, drivingExtension)
                + document("VOTER", voterNo, voterImage, voterExtension)
                + document("GST", gstNo, gstImage, gstExtension));
    }

    public static String buildOtpRequest(String type, String senderMobile, String reference, String otp) {
        return request(type, tag("CUSTMOBILE", senderMobile) + tag("RNO", reference) + tag("OTP", otp));
    }

    public static String buildVerifyRequest(String type, String senderMobile, String name, int bankId, String accountNo, String ifsc) {
        // The int bankId is written as decimal text. Here it comes before the account number and
        // IFSC; in buildAddBeneficiaryRequest it comes last.
        return request(type, tag("CUSTMOBILE", senderMobile) + tag("RNM", name) + tag("BANKID", bankId)
                + tag("ACNO", accountNo) + tag("IFSC", ifsc));
    }

    public static String buildAddBeneficiaryRequest(String type, String senderMobile, String name, String recipientMobile,
                                                    String accountNo, String ifsc, int bankId) {
        return request(type, tag("CUSTMOBILE", senderMobile) + tag("RNM", name) + tag("RMNO", recipientMobile)
                + tag("ACNO", accountNo) + tag("IFSC", ifsc) + tag("BANKID", bankId));
    }
}
