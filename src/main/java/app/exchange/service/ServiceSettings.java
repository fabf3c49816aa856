/*
 * Mutable connection settings read by ExchangeServiceBuilder.
 */
package app.exchange.service;

import util.secure.Secret;

public class ServiceSettings {
  public String username;
  public Secret password;
  public String domain;
  public String url;
  public boolean anonymous;
  /**
   * Turns off certificate host and peer checks in the built client.
   */
  public boolean trustAll;
  /**
   * The token is used only when this is true and bearerToken is non-empty; otherwise username,
   * password and domain apply unless anonymous is set.
   */
  public boolean useBearerToken;
  public String bearerToken;

  public ServiceSettings(String username, Secret password, String domain, String url, boolean anonymous, boolean trustAll, boolean useBearerToken, String bearerToken) {
    this.username = username;
    this.password = password;
    this.domain = domain;
    this.url = url;
    this.anonymous = anonymous;
    this.trustAll = trustAll;
    this.useBearerToken = useBearerToken;
    this.bearerToken = bearerToken;
  }
}
