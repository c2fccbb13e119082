package com.lc.ibps.cloud.oauth.entity;

// Jackson fills the fields through their getters' names.
public class AuthorizeVo {
    private String client_id;
    private String login_state;
    private String state;

    public String getClient_id() {
        return client_id;
    }

    public String getLogin_state() {
        return login_state;
    }

    public String getState() {
        return state;
    }
}
