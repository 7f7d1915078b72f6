/*
 * Holds the parsed recommendation list; getItems returns null, not an empty list, when the answer
 * has no "items" key, so callers check it.
 */
package jp.co.garnovel.Lift.Result;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The recommendation answer: {"items":[...]}.
 */
public class InlineResponse200 {

  @SerializedName("items")
  private List<InlineResponse200Items> items = null;

   /**
   * レコメンド一覧
   * @return items
  **/
  public List<InlineResponse200Items> getItems() {
    return items;
  }
}
