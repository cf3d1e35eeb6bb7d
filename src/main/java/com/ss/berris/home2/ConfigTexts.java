/*
 * Holds two fixed text blocks and hands them out through static getters or through the accessor
 * instance, whose methods forward to those getters. Nothing here reassigns either string, so every
 * call returns the same string object.
 */
package com.ss.berris.home2;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class ConfigTexts {
    /**
     * Short three-line sample; the second and third lines each begin with a space after the
     * newline.
     */
    private static String sampleConfig = "user www-data;\n kkkkk\n test test";
    /**
     * Nginx-style configuration text: global directives, an events block, an http block, then a
     * server on port 443 and a server on port 80 that both answer with a 301 redirect. Nested
     * lines are indented with tabs. After two blank lines the text ends with the line "Boot
     * complete. ", including its final space, so callers get that line as part of the text.
     */
    private static String nginxConfig = "user www-data;\n"+
            "pid /run/nginx.pid;\n"+
            "worker_processes auto;\n"+
            "worker_rlimit_nofile 65535;\n"+
            "\n"+
            "events {\n"+
            "\tmulti_accept on;\n"+
            "\tworker_connections 65535;\n"+
            "}\n"+
            "\n"+
            "http {\n"+
            "\tcharset utf-8;\n"+
            "\tsendfile on;\n"+
            "\ttcp_nopush on;\n"+
            "\ttcp_nodelay on;\n"+
            "\tserver_tokens off;\n"+
            "\tlog_not_found off;\n"+
            "\ttypes_hash_max_size 2048;\n"+
            "\tclient_max_body_size 16M;\n"+
            "\n"+
            "\tinclude mime.types;\n"+
            "\tdefault_type application/octet-stream;\n"+
            "\n"+
            "\taccess_log /var/log/nginx/access.log;\n"+
            "\terror_log /var/log/nginx/error.log warn;\n"+
            "\n"+
            "\tssl_session_timeout 1d;\n"+
            "\tssl_session_cache shared:SSL:10m;\n"+
            "\tssl_session_tickets off;\n"+
            "\n"+
            "\tssl_dhparam /etc/nginx/dhparam.pem;\n"+
            "\n"+
            "\tssl_protocols TLSv1.2 TLSv1.3;\n"+
            "\tssl_ciphers ECDHE-ECDSA-AES128-GCM-SHA256:\n"+
            "\n"+
            "\tssl_stapling on;\n"+
            "\tssl_stapling_verify on;\n"+
            "\tresolver 1.1.1.1 1.0.0.1 8.8.8.8 8.8.4.4 208.67.222.222 208.67.220.220 valid=60s;\n"+
            "\tresolver_timeout 2s;\n"+
            "\n"+
            "\tinclude /etc/nginx/conf.d/*.conf;\n"+
            "\tinclude /etc/nginx/sites-enabled/*;\n"+
            "}\n"+
            "\n"+
            "server {\n"+
            "\tlisten 443 ssl http2;\n"+
            "\tlisten [::]:443 ssl http2;\n"+
            "\n"+
            "\tserver_name example.com;\n"+
            "\tset $base /var/www/example.com;\n"+
            "\troot $base/public;\n"+
            "\n"+
            "\treturn 301 https://example.com$request_uri;\n"+
            "}\n"+
            "\n"+
            "server {\n"+
            "\tlisten 80;\n"+
            "\tlisten [::]:80;\n"+
            "\n"+
            "\tserver_name .example.com;\n"+
            "\n"+
            "\tinclude nginxconfig.io/letsencrypt.conf;\n"+
            "\n"+
            "\tlocation / {\n"+
            "\t\treturn 301 https://example.com$request_uri;\n"+
            "\t}\n"+
            "}\n"+
            "\n"+
            "\n"+
            "Boot complete. ";
    /**
     * Single accessor, created with a null marker that is ignored before the private constructor
     * runs.
     */
    public static final ConfigAccessor accessor = new ConfigAccessor(null);


    public static final String getSampleConfig() {
        return sampleConfig;
    }



    public static final String getNginxConfig() {
        return nginxConfig;
    }


    /**
     * Instance-style front for the static getters, returning the very same strings.
     */
    public static final class ConfigAccessor {
        public final String getSampleConfig() {
            return ConfigTexts.getSampleConfig();
        }

        public final String getNginxConfig() {
            return ConfigTexts.getNginxConfig();
        }

        private ConfigAccessor() {
        }

        public /* synthetic */ ConfigAccessor(DefaultConstructorMarker marker) {
            this();
        }
    }

}
