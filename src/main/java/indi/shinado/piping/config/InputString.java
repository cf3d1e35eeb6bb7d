/*
 * Holds fixed text for the console's decorative typing: one constant imitating a device boot log.
 * The constant is made only of string literals joined with +, which Java treats as a single
 * constant expression, so it is one interned string built with no work at run time. Every line,
 * the last included, ends with "\n". Splitting on "\n" therefore yields exactly 36 lines, each
 * starting with a bracketed timestamp. Adding a line needs its own trailing "\n", or it runs into
 * the next one.
 */
package indi.shinado.piping.config;

/**
 * Texts typed out by the console's decorations.
 */
public final class InputString {

    /**
     * The constructor is private and empty, so the class is only ever used through its static
     * constant and never instantiated; being final, it cannot be subclassed either.
     */
    private InputString() {
    }

    /**
     * A system log, typed out line by line by the coding views of plugins.
     */
    public static final String LOG =
            "[    0.000000] Booting Linux on physical CPU 0x0\n" +
            "[    0.000000] Linux version 4.9.112-perf (build@aris) (gcc version 4.9.x)\n" +
            "[    0.000000] Machine: Qualcomm Technologies, Inc. SDM845\n" +
            "[    0.000000] Memory policy: Data cache writealloc\n" +
            "[    0.000000] psci: probing for conduit method from DT.\n" +
            "[    0.000000] psci: PSCIv1.1 detected in firmware.\n" +
            "[    0.000000] random: fast init done\n" +
            "[    0.000000] percpu: Embedded 21 pages/cpu @ffffffc0fe6b5000\n" +
            "[    0.000000] Built 1 zonelists in Zone order, mobility grouping on.\n" +
            "[    0.000000] Kernel command line: console=ttyMSM0,115200n8 androidboot.hardware=qcom\n" +
            "[    0.000000] PID hash table entries: 4096 (order: 3, 32768 bytes)\n" +
            "[    0.000000] Dentry cache hash table entries: 524288 (order: 10, 4194304 bytes)\n" +
            "[    0.000000] Inode-cache hash table entries: 262144 (order: 9, 2097152 bytes)\n" +
            "[    0.001024] sched_clock: 56 bits at 19MHz, resolution 52ns\n" +
            "[    0.002310] Calibrating delay loop (skipped), value calculated using timer frequency\n" +
            "[    0.002541] pid_max: default: 32768 minimum: 301\n" +
            "[    0.003112] Security Framework initialized\n" +
            "[    0.003407] SELinux:  Initializing.\n" +
            "[    0.004217] Mount-cache hash table entries: 8192 (order: 4, 65536 bytes)\n" +
            "[    0.009860] CPU1: Booted secondary processor [517f803c]\n" +
            "[    0.011482] CPU2: Booted secondary processor [517f803c]\n" +
            "[    0.013027] CPU3: Booted secondary processor [517f803c]\n" +
            "[    0.014761] Brought up 4 CPUs\n" +
            "[    0.014803] SMP: Total of 4 processors activated.\n" +
            "[    0.021337] devtmpfs: initialized\n" +
            "[    0.052119] NET: Registered protocol family 16\n" +
            "[    0.071654] vgaarb: loaded\n" +
            "[    0.072301] SCSI subsystem initialized\n" +
            "[    0.081127] cfg80211: World regulatory domain updated\n" +
            "[    0.093512] Freeing unused kernel memory: 4096K\n" +
            "[    1.224017] init: init first stage started!\n" +
            "[    1.402398] init: Loading SELinux policy\n" +
            "[    2.117201] init: Starting service 'servicemanager'...\n" +
            "[    2.318064] init: Starting service 'surfaceflinger'...\n" +
            "[    3.001553] init: Starting service 'zygote'...\n" +
            "[    4.870012] healthd: battery l=87 v=4183 t=29.0 h=2 st=3 chg=u\n";
}
