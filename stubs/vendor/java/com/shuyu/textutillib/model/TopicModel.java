/*
 * Stand-in for shuyu textutillib's TopicModel (no registry serves the library): a topic's name and id.
 */
package com.shuyu.textutillib.model;

public class TopicModel {
  private String topicName;
  private String topicId;

  public TopicModel(String topicName, String topicId) {
    this.topicName = topicName;
    this.topicId = topicId;
  }

  public String getTopicName() {
    return topicName;
  }

  public String getTopicId() {
    return topicId;
  }
}
