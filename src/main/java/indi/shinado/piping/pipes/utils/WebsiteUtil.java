package indi.shinado.piping.pipes.utils;

/**
 * Web address helpers for pipes; the same as {@link indi.shinado.piping.utils.WebsiteUtil}.
 */
public class WebsiteUtil extends indi.shinado.piping.utils.WebsiteUtil {
}
