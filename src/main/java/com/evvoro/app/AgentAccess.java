/*
 * Reads an agent-status decision from a server response, and holds the preference keys Agent uses
 * to cache access and to revoke it.
 */
package com.evvoro.app;

import java.util.Locale;

import org.json.JSONObject;

final class AgentAccess {

    static final String PREF_IS_AGENT = "IS_AGENT";
    static final String PREF_AGENT_ACCESS_KNOWN = "AGENT_ACCESS_KNOWN";

    private AgentAccess() {
    }

    // True when the response states definitively whether the user is an agent.
    public static boolean hasAuthoritativeStatus(JSONObject response) {
        if (response == null) {
            return false;
        }
        // Authoritative when is_agent is present, agentdata is an array, or the message denies
        // access.
        return response.has("is_agent")
                || response.optJSONArray("agentdata") != null
                || isNegativeAgentMessage(response.optString("message", ""));
    }

    public static boolean isAgent(JSONObject response) {
        if (response == null) {
            return false;
        }
        // is_agent wins over agentdata; without it, an agentdata array alone means yes.
        if (response.has("is_agent")) {
            return response.optBoolean("is_agent", false);
        }
        return response.optJSONArray("agentdata") != null;
    }

    private static boolean isNegativeAgentMessage(String message) {
        // Locale.ROOT keeps the lower-casing independent of the device language.
        String normalized = message == null ? "" : message.trim().toLowerCase(Locale.ROOT);
        return normalized.contains("not a agent")
                || normalized.contains("not an agent")
                || normalized.contains("not authorized");
    }
}
