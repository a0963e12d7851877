package com.fenletro.cloud;

/**
 * The service's feature switches and addresses; empty until the service sets them.
 */
public class AgentUtils {
    public static String f_mall;
    public static String f_cld;
    public static String f_ticket;
    public static String sc_privacy;
    public static String sc_agreement;
    public static String faq_url;

    /**
     * Removes from text whatever the regex matches.
     */
    public static String StringFilterCustom(String regex, String text) {
        return text.replaceAll(regex, "");
    }
}
