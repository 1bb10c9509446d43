/*
 * Enumerates ten sexual orientation values as named constants.
 */
package strangers.chat.Model.common;

public enum SexualOrientation {
    Straight, Gay, Lesbian, Bisexual,Asexual,Demisexual,Pansexual,Queer,Bicurious,Aromantic ;
}
