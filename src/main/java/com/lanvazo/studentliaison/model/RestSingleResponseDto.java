/*
 * Carries a numeric code, text content and a JSONObject together.
 */
package com.lanvazo.studentliaison.model;

import org.json.JSONObject;

import lombok.Data;

@Data
public class RestSingleResponseDto {
    int code;
    String content;
    JSONObject responseJson;
}
