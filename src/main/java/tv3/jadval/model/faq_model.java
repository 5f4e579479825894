/*
 * An immutable question and answer pair for one FAQ entry, filled by its constructor and shown by
 * FaqAdapter.
 */
package tv3.jadval.model;

public class faq_model {
    private String question;
    private String answer;

    public faq_model(String question, String answer) {
        this.question = question;
        this.answer = answer;
    }

    public String getQuestion() {
        return question;
    }

    public String getAnswer() {
        return answer;
    }
}
