package com.milevo.mobill.api.tstore.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The "result" of a T store plugin response: its code ("0000" on success), the products it
 * concerns and, for a payment, the transaction id and the signed receipt.
 */
public class Result {
  private String code;
  private String message;
  /**
   * Gson maps the keys "txid" and "product" to these fields, so renaming the fields does not
   * change the keys.
   */
  @SerializedName("txid")
  private String transactionId;
  private String receipt;
  @SerializedName("product")
  private List<Product> products;

  public String getCode() {
    return code;
  }

  public String getMessage() {
    return message;
  }

  public List<Product> getProducts() {
    return products;
  }

  public String getTransactionId() {
    return transactionId;
  }

  public String getReceipt() {
    return receipt;
  }
}
