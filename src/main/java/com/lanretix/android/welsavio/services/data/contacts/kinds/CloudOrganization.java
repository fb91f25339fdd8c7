/*
 * Converts an organization row between OrganizationData and the cloud form, copying all ten
 * numbered slots in both directions. Slot 1 is company and slots 2 and 3 are the inherited type
 * and label. Slots 4 to 10 are title, department, job description, symbol, phonetic name, office
 * location and phonetic name style, the same order as Android's organization columns.
 */
package com.lanretix.android.welsavio.services.data.contacts.kinds;

import com.lanretix.android.ausdbackup.data.contact.OrganizationData;

import app.contacts.ContactsHelper;

public class CloudOrganization extends CommonDataKindsBase {

    private String company;
    private String title;
    private String department;
    private String job_description;
    private String symbol;
    private String phonetic_name;
    private String phonetic_name_style;
    private String office_location;

    /**
     * Each setter only stores its value, so the order of these calls does not change the result. A
     * slot number changed here needs the matching change in convertToOrganizationData, or a round
     * trip moves values between fields.
     */
    public static CloudOrganization convertToCloudOrganizationData(OrganizationData data){

        CloudOrganization cloudData = new CloudOrganization();
        cloudData.setCompany(data.getData1());
        cloudData.setType(data.getData2());
        cloudData.setLabel(data.getData3());
        cloudData.setTitle(data.getData4());
        cloudData.setDepartment(data.getData5());
        cloudData.setJob_description(data.getData6());
        cloudData.setSymbol(data.getData7());
        cloudData.setPhonetic_name(data.getData8());
        // Slot 9 is office location and slot 10 is phonetic name style, which differs from the
        // field declarations, where office_location comes last.
        cloudData.setOffice_location(data.getData9());
        cloudData.setPhonetic_name_style(data.getData10());

        return cloudData;
    }

    /**
     * Mirrors convertToCloudOrganizationData over the same ten slots. A new OrganizationData is
     * built on each call, and null fields are passed to the setters unchanged.
     */
    public OrganizationData convertToOrganizationData(){
        OrganizationData data = new OrganizationData();
        data.setData1(getCompany());
        data.setData2(getType());
        data.setData3(getLabel());
        data.setData4(getTitle());
        data.setData5(getDepartment());
        data.setData6(getJob_description());
        data.setData7(getSymbol());
        data.setData8(getPhonetic_name());
        data.setData9(getOffice_location());
        data.setData10(getPhonetic_name_style());

        return data;
    }

    public String getCompany() {
        return company;
    }

    public String getDepartment() {
        return department;
    }

    public String getJob_description() {
        return job_description;
    }

    public String getOffice_location() {
        return office_location;
    }

    public String getPhonetic_name() {
        return phonetic_name;
    }

    public String getPhonetic_name_style() {
        return phonetic_name_style;
    }

    public String getSymbol() {
        return symbol;
    }

    public String getTitle() {
        return title;
    }

    public boolean isAllNull() {
        return ContactsHelper.allNotBlank(company, title, office_location, phonetic_name, department, job_description, symbol);
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public void setDepartment(String department) {
        this.department = department;
    }

    public void setJob_description(String job_description) {
        this.job_description = job_description;
    }

    public void setOffice_location(String office_location) {
        this.office_location = office_location;
    }

    public void setPhonetic_name(String phonetic_name) {
        this.phonetic_name = phonetic_name;
    }

    public void setPhonetic_name_style(String phonetic_name_style) {
        this.phonetic_name_style = phonetic_name_style;
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }

    public void setTitle(String title) {
        this.title = title;
    }
    @Override
    protected int getCustomType() {
        return 0;
    }

    /**
     * Supplies fixed values to the base class's empty-type hooks: 2 here and 0 from
     * emptyTypeToType, the same pair as the event and nickname kinds.
     */
    @Override
    protected int emptyTypeAndLabelToType() {
        return 2;
    }

    @Override
    protected int emptyTypeToType() {
        return 0;
    }
}
