package com.milevo.mobill.api.tstore.model;

/**
 * A product in a T store plugin response; its status code is "PH00" while unused and "SP00" once
 * used.
 */
public class Product {
  /**
   * Filled by Gson, so the field names must match the keys of the plugin's JSON.
   */
  private String id;
  private double price;
  private Status status;

  public String getId() {
    return id;
  }

  public double getPrice() {
    return price;
  }

  public Status getStatus() {
    return status;
  }

  public static class Status {
    private String code;

    public String getCode() {
      return code;
    }
  }
}
