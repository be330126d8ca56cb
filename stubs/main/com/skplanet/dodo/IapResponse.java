// Stand-in for the T store plugin's response, com.skplanet.dodo.IapResponse (not served by any
// registry): the JSON content of one answer of IapPlugin.
package com.skplanet.dodo;

import java.nio.charset.StandardCharsets;

public class IapResponse {
    private final byte[] content;

    IapResponse(String content) {
        this.content = content.getBytes(StandardCharsets.UTF_8);
    }

    public long getContentLength() {
        return content.length;
    }

    public String getContentToString() {
        return new String(content, StandardCharsets.UTF_8);
    }
}
