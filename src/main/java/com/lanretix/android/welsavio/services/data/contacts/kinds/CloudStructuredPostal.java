/*
 * Converts a postal address between StructuredPostalData and the cloud form, copying all ten slots
 * in both directions. Slot 1 holds the whole formatted address and slots 2 and 3 the inherited
 * type and label. Slots 4 to 10 hold street, PO box, neighborhood, city, region, postcode and
 * country, the same order as Android's postal columns.
 */
package com.lanretix.android.welsavio.services.data.contacts.kinds;

import com.lanretix.android.ausdbackup.data.contact.StructuredPostalData;

import app.contacts.ContactsHelper;

public class CloudStructuredPostal extends CommonDataKindsBase {

    /**
     * 国
     */
    private String country;
    /**
     * 地域
     */
    private String region;
    /**
     * 市区町村
     */
    private String city;
    /**
     * 地区
     */
    private String neighborhood;
    /**
     * 番地など
     */
    private String street;
    /**
     * ポストオフィス
     */
    private String pobox;
    /**
     * 郵便番号
     */
    private String postcode;
    /**
     * 住所
     */
    private String formatted_address;

    /**
     * Slot numbers run opposite to the field declarations: country is declared first but read from
     * slot 10. Keep this factory and convertToStructuredPostalData in step when a slot changes, or
     * a round trip moves values between fields.
     */
    public static CloudStructuredPostal convertToCloudStructuredPostalData(StructuredPostalData data){

        CloudStructuredPostal cloudData = new CloudStructuredPostal();

        // The formatted address is copied as stored and is never rebuilt from the parts, so
        // changing a part leaves slot 1 as it was.
        cloudData.setFormatted_address(data.getData1());
        cloudData.setType(data.getData2());
        cloudData.setLabel(data.getData3());
        cloudData.setStreet(data.getData4());
        cloudData.setPobox(data.getData5());
        cloudData.setNeighborhood(data.getData6());
        cloudData.setCity(data.getData7());
        cloudData.setRegion(data.getData8());
        cloudData.setPostcode(data.getData9());
        cloudData.setCountry(data.getData10());

        return cloudData;
    }

    /**
     * Creates a new StructuredPostalData on each call, and any null field is passed to its setter
     * as null.
     */
    public StructuredPostalData convertToStructuredPostalData(){
        StructuredPostalData data = new StructuredPostalData();
        data.setData1(getFormatted_address());
        data.setData2(getType());
        data.setData3(getLabel());
        data.setData4(getStreet());
        data.setData5(getPobox());
        data.setData6(getNeighborhood());
        data.setData7(getCity());
        data.setData8(getRegion());
        data.setData9(getPostcode());
        data.setData10(getCountry());

        return data;
    }

    /**
     * 市区町村を取得する
     */
    public String getCity() {
        return city;
    }

    /**
     * 国を取得する
     */
    public String getCountry() {
        return country;
    }

    /**
     * 住所を取得する
     */
    public String getFormatted_address() {
        return formatted_address;
    }

    /**
     * 地区を取得する
     */
    public String getNeighborhood() {
        return neighborhood;
    }

    /**
     * ポストオフィスを取得する
     */
    public String getPobox() {
        return pobox;
    }

    /**
     * 郵便番号を取得する
     */
    public String getPostcode() {
        return postcode;
    }

    /**
     * 地域を取得する
     */
    public String getRegion() {
        return region;
    }

    /**
     * 番地などを取得する
     */
    public String getStreet() {
        return street;
    }

    public boolean isAllNull() {
        return ContactsHelper.allNotBlank( postcode, country, region, city, neighborhood, street, pobox);
    }

    /**
     * 市区町村をセットする
     */
    public void setCity(String city) {
        this.city = city;
    }

    /**
     * 国をセットする
     */
    public void setCountry(String country) {
        this.country = country;
    }

    /**
     * 住所をセットする
     */
    public void setFormatted_address(String formatted_address) {
        this.formatted_address = formatted_address;
    }

    /**
     * 地区をセットする
     */
    public void setNeighborhood(String neighborhood) {
        this.neighborhood = neighborhood;
    }

    /**
     * ポストオフィスをセットする
     */
    public void setPobox(String pobox) {
        this.pobox = pobox;
    }

    /**
     * 郵便番号をセットする
     */
    public void setPostcode(String postcode) {
        this.postcode = postcode;
    }

    /**
     * 地域をセットする
     */
    public void setRegion(String region) {
        this.region = region;
    }

    /**
     * 番地などをセットする
     */
    public void setStreet(String street) {
        this.street = street;
    }
    /**
     * Returns 0 for the base class's custom-type hook, as every other data kind shown with it
     * does.
     */
    @Override
    protected int getCustomType() {
        return 0;
    }
    /**
     * Supplies fixed values to the base class's empty-type hooks: 3 here and 0 from
     * emptyTypeToType, matching the IM and SIP kinds.
     */
    @Override
    protected int emptyTypeAndLabelToType() {
        return 3;
    }

    @Override
    protected int emptyTypeToType() {
        return 0;
    }
}
