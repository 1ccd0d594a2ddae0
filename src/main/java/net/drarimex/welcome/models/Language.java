/*
 * Carries one language record in ten string fields: several codes, international and native names,
 * a flag value and a status. Each field has a getter and setter pair that passes values through
 * without conversion or checks.
 */
package net.drarimex.welcome.models;
import retrofit2.http.Field;

public class Language {

    /**
     * Field names mix cases and underscores and carry no SerializedName. A mapper that binds by
     * field name, such as Gson, would match JSON keys spelled exactly like these fields, so
     * renaming one changes the key it binds to.
     */
    private String Flag;
    private String GMS_Code;
    private String id;
    private String isoone;
    private String isotwo;
    private String LCID;
    private String Name_International;
    private String Name_Native;
    /**
     * status is stored as a raw string, and this class defines no allowed values for it.
     */
    private String status;
    private String wincode;

    public String getFlag() {
        return Flag;
    }

    public String getGMS_Code() {
        return GMS_Code;
    }

    public String getId() {
        return id;
    }

    public String getIsoone() {
        return isoone;
    }

    public String getIsotwo() {
        return isotwo;
    }

    public String getLCID() {
        return LCID;
    }

    public String getName_International() {
        return Name_International;
    }

    public String getName_Native() {
        return Name_Native;
    }

    public String getStatus(){
        return status;
    }

    public String getWincode() {
        return wincode;
    }

    /**
     * Setters for capitalized fields assign without this. The parameter differs in case from the
     * field (flag versus Flag), so it does not shadow the field.
     */
    public void setFlag(String flag) {
        Flag = flag;
    }

    public void setGMS_Code(String GMS_Code) {
        this.GMS_Code = GMS_Code;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIsoone(String isoone) {
        this.isoone = isoone;
    }

    public void setIsotwo(String isotwo) {
        this.isotwo = isotwo;
    }

    public void setLCID(String LCID) {
        this.LCID = LCID;
    }

    public void setName_International(String name_International) {
        Name_International = name_International;
    }

    public void setName_Native(String name_Native) {
        Name_Native = name_Native;
    }

    public void setStatus(String status){
        this.status = status;
    }

    public void setWincode(String wincode) {
        this.wincode = wincode;
    }
}
