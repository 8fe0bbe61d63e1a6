/*
 * Ant task that starts a Jenkins job and follows its build. Ant calls the setters and create
 * methods while reading the task's attributes and nested elements, then calls execute, which
 * starts the job, resolves the queued entry to a build number and monitors that build.
 */
package com.bravetor.tool.jenkinscli.ant;

import com.bravetor.tool.jenkinscli.JenkinsAPI;
import com.bravetor.tool.jenkinscli.JenkinsAPI.FileParameter;
import com.bravetor.tool.jenkinscli.JenkinsAPI.Parameter;
import com.bravetor.tool.jenkinscli.JenkinsAPI.StringParameter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.hc.client5.http.impl.classic.CloseableHttpClient;
import org.apache.hc.client5.http.impl.classic.HttpClients;
import org.apache.tools.ant.Task;

public class StartJobTask extends Task {

  String userName;
  String userToken;
  String jenkinsUrl;
  String jobName;

  /**
   * Holds parameters in the order their nested elements were created, and that order is passed to
   * startJob.
   */
  List<Parameter> parameters = new ArrayList<>();

  /**
   * The parameter is added before Ant fills it in, so values set later on the returned object
   * still reach the job.
   */
  public StringParameter createStringParameter() {

    StringParameter stringParameter = new StringParameter();
    parameters.add(stringParameter);
    return stringParameter;
  }

  public FileParameter createFileParameter() {

    FileParameter fileParameter = new FileParameter();
    parameters.add(fileParameter);
    return fileParameter;
  }

  public void setUserName(String userName) {
    this.userName = userName;
  }

  public void setUserToken(String userToken) {
    this.userToken = userToken;
  }

  public void setJenkinsUrl(String jenkinsUrl) {
    this.jenkinsUrl = jenkinsUrl;
  }

  public void setJobName(String jobName) {
    this.jobName = jobName;
  }

  @Override
  public void execute() {
    // System.setProperty rejects null values, so all three attributes must be set. This replaces
    // the JVM-wide user.name before JenkinsAPI is built.
    System.setProperty("user.name", userName);
    System.setProperty("user.token", userToken);
    System.setProperty("jenkins.url", jenkinsUrl);

    CloseableHttpClient client = HttpClients.createDefault();
    final JenkinsAPI jenkins = new JenkinsAPI(client);

    final String queueLocation = jenkins.startJob(jobName, parameters);

    // A null queue location skips waiting, but the client is still closed.
    if (queueLocation != null) {
      int buildNumber = jenkins.getBuildNumber(queueLocation);

      jenkins.monitorJob(jobName, buildNumber);
    }

    // A close failure is only printed and does not fail the build.
    try {
      client.close();
    } catch (IOException e) {
      e.printStackTrace();
    }
  }

}
