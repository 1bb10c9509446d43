/*
 * Declares an OTP request type whose constructor and sendOTPRequest both have empty bodies.
 */
package strangers.chat.Services;

public class OTP_APICalls {
    public OTP_APICalls(){

    }

    public void sendOTPRequest(){}
}
