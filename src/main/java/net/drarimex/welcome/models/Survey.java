/*
 * Holds one survey question with its id, text, description, position, answer type, mandatory flag
 * and the answer given. The same object therefore carries both the question and the reply.
 */
package net.drarimex.welcome.models;

public class Survey {
    /**
     * answer starts null and stays null until setAnswer is called. Nothing here checks it against
     * answer_type.
     */
    private String answer;
    private String answer_type;
    private String description;
    private String id;
    /**
     * isMandatory and position are strings, so callers must parse them. Sorting by position as
     * text puts "10" before "2".
     */
    private String isMandatory;
    private String position;
    private String question;

    public String getAnswer() {
        return answer;
    }

    public String getAnswer_type() {
        return answer_type;
    }

    public String getDescription() {
        return description;
    }

    public String getId() {
        return id;
    }

    public String getIsMandatory() {
        return isMandatory;
    }

    public String getPosition() {
        return position;
    }

    public String getQuestion() {
        return question;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public void setAnswer_type(String answer_type) {
        this.answer_type = answer_type;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIsMandatory(String isMandatory) {
        this.isMandatory = isMandatory;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public void setQuestion(String question) {
        this.question = question;
    }
}
