package com.lormeren.onlineservices;

public final class R {

    private R() { }

    public static final class integer {
        
        public static final int online_service_server_port = 2131361813;
        
        private integer() { }

    }

    public static final class string {
        
        public static final int gs_onlineservices_base_url = 2131689987;
        
        public static final int online_service_server_host = 2131690149;
        
        private string() { }

    }


}
