// Stand-in for ByteDance APM Insight's ExitType: how the crash monitor takes the app down.
package com.apm.insight;

public enum ExitType {
    EXCEPTION
}
