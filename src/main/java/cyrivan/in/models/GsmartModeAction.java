/*
 * Mutable pair of a publish topic string and an action string, set through the two-argument
 * constructor or the setters. The no-argument form leaves both null.
 */
package cyrivan.in.models;

/**
 * Package-private, so it can be built only inside cyrivan.in.models.
 */
class GsmartModeAction {

    String pubTopic;

    String aciton;

    public String getPubTopic() {
        return pubTopic;
    }

    public void setPubTopic(String pubTopic) {
        this.pubTopic = pubTopic;
    }

    public String getAciton() {
        return aciton;
    }

    public void setAciton(String aciton) {
        this.aciton = aciton;
    }

    public GsmartModeAction(String pubTopic, String aciton) {
        this.pubTopic = pubTopic;
        this.aciton = aciton;
    }

    public GsmartModeAction() {
    }
}
