/*
 * A Gson model for one item of a JSON response, with each field bound to its snake_case key
 * through @SerializedName. Every field starts as null, so a key that is missing from the JSON
 * leaves its field null. Each of the fourteen properties has a fluent method that sets the value
 * and returns this for chaining, a getter, and a void setter. equals and hashCode are both built
 * from all fourteen fields, and toString prints them one per line through toIndentedString.
 */
package jp.co.garnovel.Lift.Result;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModelProperty;

import java.math.BigDecimal;
import java.util.Objects;

public class InlineResponse200Items {
  
  /**
   * Kept as the raw JSON string; no date parsing happens here, so callers that need a date must
   * parse it themselves.
   */
  @SerializedName("published_at")
  private String publishedAt = null;

  @SerializedName("lead")
  private String lead = null;

  @SerializedName("advertising_subject")
  private String advertisingSubject = null;

  /**
   * BigDecimal keeps the JSON number's exact decimal digits and scale instead of rounding to a
   * double.
   */
  @SerializedName("score")
  private BigDecimal score = null;

  /**
   * Boxed Integer, so an absent key yields null rather than 0; unboxing it into an int without a
   * null check throws NullPointerException.
   */
  @SerializedName("image_width")
  private Integer imageWidth = null;

  @SerializedName("beacon_url")
  private String beaconUrl = null;

  @SerializedName("image_height")
  private Integer imageHeight = null;

  @SerializedName("site")
  private String site = null;

  /**
   * Integer rather than boolean, so callers must compare against 1 and handle null; auto-unboxing
   * a null here throws.
   */
  @SerializedName("is_article")
  private Integer isArticle = null;

  @SerializedName("image_url")
  private String imageUrl = null;

  @SerializedName("url")
  private String url = null;

  @SerializedName("title")
  private String title = null;

  @SerializedName("ld_url")
  private String ldUrl = null;

  @SerializedName("category")
  private String category = null;

  /**
   * Sets and returns this so calls chain, e.g. new
   * InlineResponse200Items().publishedAt("a").lead("b") fills two fields in one expression; the
   * same pattern holds for every fluent method below.
   */
  public InlineResponse200Items publishedAt(String publishedAt) {
    this.publishedAt = publishedAt;
    return this;
  }

   /**
   * 出版日
   * @return publishedAt
  **/
  @ApiModelProperty("出版日")
  public String getPublishedAt() {
    return publishedAt;
  }

  /**
   * Same effect as the fluent publishedAt(String) but returns nothing, for code that expects
   * bean-style setters.
   */
  public void setPublishedAt(String publishedAt) {
    this.publishedAt = publishedAt;
  }

  public InlineResponse200Items lead(String lead) {
    this.lead = lead;
    return this;
  }

   /**
   * リード（サマリー）
   * @return lead
  **/
  @ApiModelProperty("リード（サマリー）")
  public String getLead() {
    return lead;
  }

  public void setLead(String lead) {
    this.lead = lead;
  }

  public InlineResponse200Items advertisingSubject(String advertisingSubject) {
    this.advertisingSubject = advertisingSubject;
    return this;
  }

   /**
   * レコメンドが見つからず、広告が帰ってきた場合のtitle
   * @return advertisingSubject
  **/
  @ApiModelProperty("レコメンドが見つからず、広告が帰ってきた場合のtitle")
  public String getAdvertisingSubject() {
    return advertisingSubject;
  }

  public void setAdvertisingSubject(String advertisingSubject) {
    this.advertisingSubject = advertisingSubject;
  }

  /**
   * The stored value is the same BigDecimal reference passed in; the number is not rescaled.
   */
  public InlineResponse200Items score(BigDecimal score) {
    this.score = score;
    return this;
  }

   /**
   * スコア（内部使用変数）
   * @return score
  **/
  @ApiModelProperty("スコア（内部使用変数）")
  public BigDecimal getScore() {
    return score;
  }

  public void setScore(BigDecimal score) {
    this.score = score;
  }

  public InlineResponse200Items imageWidth(Integer imageWidth) {
    this.imageWidth = imageWidth;
    return this;
  }

   /**
   * イメージの幅pixel
   * @return imageWidth
  **/
  @ApiModelProperty("イメージの幅pixel")
  public Integer getImageWidth() {
    return imageWidth;
  }

  public void setImageWidth(Integer imageWidth) {
    this.imageWidth = imageWidth;
  }

  /**
   * Only stores the URL; nothing in this class accesses it.
   */
  public InlineResponse200Items beaconUrl(String beaconUrl) {
    this.beaconUrl = beaconUrl;
    return this;
  }

   /**
   * 計測用ビーコンURL(表示した時にアクセスしてください）
   * @return beaconUrl
  **/
  @ApiModelProperty("計測用ビーコンURL(表示した時にアクセスしてください）")
  public String getBeaconUrl() {
    return beaconUrl;
  }

  public void setBeaconUrl(String beaconUrl) {
    this.beaconUrl = beaconUrl;
  }

  public InlineResponse200Items imageHeight(Integer imageHeight) {
    this.imageHeight = imageHeight;
    return this;
  }

   /**
   * イメージの高さpixel
   * @return imageHeight
  **/
  @ApiModelProperty("イメージの高さpixel")
  public Integer getImageHeight() {
    return imageHeight;
  }

  public void setImageHeight(Integer imageHeight) {
    this.imageHeight = imageHeight;
  }

  public InlineResponse200Items site(String site) {
    this.site = site;
    return this;
  }

   /**
   * Get site
   * @return site
  **/
  @ApiModelProperty("")
  public String getSite() {
    return site;
  }

  public void setSite(String site) {
    this.site = site;
  }

  public InlineResponse200Items isArticle(Integer isArticle) {
    this.isArticle = isArticle;
    return this;
  }

   /**
   * 1 = true, レコメンドが見つからず、広告が返ってきた場合
   * @return isArticle
  **/
  @ApiModelProperty("1 = true, レコメンドが見つからず、広告が返ってきた場合")
  public Integer getIsArticle() {
    return isArticle;
  }

  public void setIsArticle(Integer isArticle) {
    this.isArticle = isArticle;
  }

  public InlineResponse200Items imageUrl(String imageUrl) {
    this.imageUrl = imageUrl;
    return this;
  }

   /**
   * イメージのURL
   * @return imageUrl
  **/
  @ApiModelProperty("イメージのURL")
  public String getImageUrl() {
    return imageUrl;
  }

  public void setImageUrl(String imageUrl) {
    this.imageUrl = imageUrl;
  }

  public InlineResponse200Items url(String url) {
    this.url = url;
    return this;
  }

   /**
   * click計測用のアクセスURL(アクセスするとld_urlと同じURLへのリダイレクトが返信される)
   * @return url
  **/
  @ApiModelProperty("click計測用のアクセスURL(アクセスするとld_urlと同じURLへのリダイレクトが返信される)")
  public String getUrl() {
    return url;
  }

  public void setUrl(String url) {
    this.url = url;
  }

  public InlineResponse200Items title(String title) {
    this.title = title;
    return this;
  }

   /**
   * タイトル
   * @return title
  **/
  @ApiModelProperty("タイトル")
  public String getTitle() {
    return title;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  public InlineResponse200Items ldUrl(String ldUrl) {
    this.ldUrl = ldUrl;
    return this;
  }

   /**
   * ページのURL(MDL)
   * @return ldUrl
  **/
  @ApiModelProperty("ページのURL(MDL)")
  public String getLdUrl() {
    return ldUrl;
  }

  public void setLdUrl(String ldUrl) {
    this.ldUrl = ldUrl;
  }

  public InlineResponse200Items category(String category) {
    this.category = category;
    return this;
  }

   /**
   * カテゴリ名
   * @return category
  **/
  @ApiModelProperty("カテゴリ名")
  public String getCategory() {
    return category;
  }

  public void setCategory(String category) {
    this.category = category;
  }


  /**
   * Two items are equal only when they have exactly the same runtime class and all fourteen fields
   * match.
   */
  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    // The getClass comparison, unlike instanceof, makes an instance of a subclass never equal to
    // an instance of this class.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    InlineResponse200Items inlineResponse200Items = (InlineResponse200Items) o;
    // Objects.equals treats two nulls as equal. For score, BigDecimal.equals also compares scale,
    // so 1.0 and 1.00 are unequal and two otherwise identical items differ.
    return Objects.equals(this.publishedAt, inlineResponse200Items.publishedAt) &&
        Objects.equals(this.lead, inlineResponse200Items.lead) &&
        Objects.equals(this.advertisingSubject, inlineResponse200Items.advertisingSubject) &&
        Objects.equals(this.score, inlineResponse200Items.score) &&
        Objects.equals(this.imageWidth, inlineResponse200Items.imageWidth) &&
        Objects.equals(this.beaconUrl, inlineResponse200Items.beaconUrl) &&
        Objects.equals(this.imageHeight, inlineResponse200Items.imageHeight) &&
        Objects.equals(this.site, inlineResponse200Items.site) &&
        Objects.equals(this.isArticle, inlineResponse200Items.isArticle) &&
        Objects.equals(this.imageUrl, inlineResponse200Items.imageUrl) &&
        Objects.equals(this.url, inlineResponse200Items.url) &&
        Objects.equals(this.title, inlineResponse200Items.title) &&
        Objects.equals(this.ldUrl, inlineResponse200Items.ldUrl) &&
        Objects.equals(this.category, inlineResponse200Items.category);
  }

  @Override
  public int hashCode() {
    // Hashes the same fields that equals compares, so equal items give equal hashes; BigDecimal's
    // hash also depends on scale, matching equals.
    return Objects.hash(publishedAt, lead, advertisingSubject, score, imageWidth, beaconUrl, imageHeight, site, isArticle, imageUrl, url, title, ldUrl, category);
  }


  @Override
  public String toString() {
    // Output has the form "class InlineResponse200Items {", then one "    name: value" line per
    // field, then "}".
    StringBuilder sb = new StringBuilder();
    sb.append("class InlineResponse200Items {\n");
    
    // Each value goes through toIndentedString, so a value containing line breaks stays indented
    // under its field name.
    sb.append("    publishedAt: ").append(toIndentedString(publishedAt)).append("\n");
    sb.append("    lead: ").append(toIndentedString(lead)).append("\n");
    sb.append("    advertisingSubject: ").append(toIndentedString(advertisingSubject)).append("\n");
    sb.append("    score: ").append(toIndentedString(score)).append("\n");
    sb.append("    imageWidth: ").append(toIndentedString(imageWidth)).append("\n");
    sb.append("    beaconUrl: ").append(toIndentedString(beaconUrl)).append("\n");
    sb.append("    imageHeight: ").append(toIndentedString(imageHeight)).append("\n");
    sb.append("    site: ").append(toIndentedString(site)).append("\n");
    sb.append("    isArticle: ").append(toIndentedString(isArticle)).append("\n");
    sb.append("    imageUrl: ").append(toIndentedString(imageUrl)).append("\n");
    sb.append("    url: ").append(toIndentedString(url)).append("\n");
    sb.append("    title: ").append(toIndentedString(title)).append("\n");
    sb.append("    ldUrl: ").append(toIndentedString(ldUrl)).append("\n");
    sb.append("    category: ").append(toIndentedString(category)).append("\n");
    sb.append("}");
    return sb.toString();
  }

  /**
   * Convert the given object to string with each line indented by 4 spaces
   * (except the first line).
   */
  private String toIndentedString(Object o) {
    // A null field prints as the literal text null rather than throwing.
    if (o == null) {
      return "null";
    }
    // Every newline gains four spaces after it, e.g. "a\nb" becomes "a\n    b"; the first line is
    // left unindented.
    return o.toString().replace("\n", "\n    ");
  }
}
