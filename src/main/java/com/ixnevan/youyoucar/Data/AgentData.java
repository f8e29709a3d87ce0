package com.ixnevan.youyoucar.Data;

/**
 * The agent (inviter) of a credit application. The fields other than id are shown in views with
 * the same ids.
 */
public class AgentData extends UUPayBean {
    private String id;
    private String name;
    private String phone;
    private String code;

    /**
     * 0: applybn/get_agent, 1: recommend/get_agent by invitation code, 2: applybn/submit_agent.
     */
    @Override
    public String[] GetRequestParamsName(int type) {
        switch (type) {
            case 1:
                return new String[]{"code"};
            case 2:
                return new String[]{"agent_id"};
            default:
                return null;
        }
    }

    public String getId() {
        return id;
    }
}
