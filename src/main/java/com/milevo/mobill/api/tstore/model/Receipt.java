package com.milevo.mobill.api.tstore.model;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

/**
 * The receipt of a T store payment that the purchase server verifies. toString is its JSON, which
 * the purchase log keeps and reads back with Gson or JSONObject.
 */
public class Receipt {
  /**
   * The JSON key is "txid"; the field name itself never appears in the JSON.
   */
  @SerializedName("txid")
  private String transactionId;
  private String signdata;

  public void setTransactionId(String transactionId) {
    this.transactionId = transactionId;
  }

  public void setSigndata(String signdata) {
    this.signdata = signdata;
  }

  @Override
  public String toString() {
    // Gson leaves out null fields by default, so an unset field is missing from the JSON.
    return new Gson().toJson(this);
  }
}
